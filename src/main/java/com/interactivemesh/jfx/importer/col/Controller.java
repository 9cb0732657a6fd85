package com.interactivemesh.jfx.importer.col;

/**
 * A controller: a skin or a morph of a source geometry.
 */
final class Controller extends AbstractIdElement {

    /**
     * method is NORMALIZED (default) or RELATIVE.
     */
    static final class Morph {
        final String source;
        final String method;
        InputU targetInput = null;
        InputU weightInput = null;

        Morph(String source, String method) {
            this.source = source;
            this.method = (method == null) ? "NORMALIZED" : method;
        }
    }

    static final class Skin {
        final String source;
        float[] bindShapeMatrix = null;
        InputU jJointInput = null;
        InputU jInvBindMatrixInput = null;
        InputS vwJointInput = null;
        InputS vwWeightInput = null;
        int vertexWeightCounts = 0;
        int[] vcounts = null;
        int[] vs = null;

        Skin(String source) {
            this.source = source;
        }
    }

    String name = null;
    Asset asset = null;
    Morph morph = null;
    Skin skin = null;

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        if (id != null) {
            cache.putController(id, this);
        }
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }

    Morph createMorph(String source, String method) {
        morph = new Morph(source, method);
        return morph;
    }

    Skin createSkin(String source) {
        skin = new Skin(source);
        return skin;
    }
}
