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

    private String source() {
        return (skin != null) ? skin.source : (morph != null) ? morph.source : null;
    }

    /**
     * The geometry this controller deforms; a skin's source may be a morph controller.
     */
    Geometry getGeometry() {
        String src = source();
        if (src == null)
            return null;
        Controller contrl = cache.getController(src);
        return (contrl != null && contrl != this) ? contrl.getGeometry() : cache.getGeometry(src);
    }

    /**
     * The points of the geometry as Mesh.getMorpGeometry gives them (x, -y, -z), morphed by the
     * weighted targets or moved by the skin's bind shape matrix; null without points.
     */
    float[] getPoints() {
        String src = source();
        if (src == null)
            return null;
        Controller contrl = cache.getController(src);
        float[] pts = (contrl != null && contrl != this) ? contrl.getPoints() : points(cache.getGeometry(src));
        if (pts == null)
            return null;

        if (morph != null && morph.targetInput != null && morph.weightInput != null) {
            // NORMALIZED: (1 - sum of w) * base + sum of w * target, RELATIVE: base + sum of w * target
            String[] targets = cache.getSource(morph.targetInput.source).getIdRefArray();
            float[] weights = cache.getSource(morph.weightInput.source).getFloatArray();
            float[] morphed = pts.clone();
            boolean isNormalized = morph.method.equals("NORMALIZED");
            for (int t = 0; t < targets.length && t < weights.length; t++) {
                float[] target = points(cache.getGeometry(targets[t]));
                if (target == null || target.length != pts.length) {
                    System.out.println("Controller " + id + " : morph target doesn't fit = " + targets[t]);
                    continue;
                }
                float w = weights[t];
                for (int i = 0; i < pts.length; i++)
                    morphed[i] += w * target[i] - (isNormalized ? w * pts[i] : 0);
            }
            pts = morphed;
        } else if (skin != null && skin.bindShapeMatrix != null) {
            transform(skin.bindShapeMatrix, pts, false);
        }
        return pts;
    }

    /**
     * The row-major matrix acts on the file's coordinates: y and z of each x, -y, -z triple are
     * negated before and after. Normals are turned by its 3x3 part and kept at unit length.
     */
    static void transform(float[] m, float[] xyz, boolean isNormal) {
        float move = isNormal ? 0 : 1;
        for (int i = 0; i < xyz.length; i += 3) {
            float x = xyz[i], y = -xyz[i + 1], z = -xyz[i + 2];
            float tx = m[0] * x + m[1] * y + m[2] * z + move * m[3];
            float ty = m[4] * x + m[5] * y + m[6] * z + move * m[7];
            float tz = m[8] * x + m[9] * y + m[10] * z + move * m[11];
            float scale = isNormal ? (float) (1 / Math.sqrt(tx * tx + ty * ty + tz * tz)) : 1;
            xyz[i] = 0 + scale * tx;
            xyz[i + 1] = 0 - scale * ty;
            xyz[i + 2] = 0 - scale * tz;
        }
    }

    private static float[] points(Geometry geom) {
        Object[] morphGeom = (geom != null) ? geom.getMorpGeometry(null) : null;
        return (morphGeom != null) ? (float[]) morphGeom[0] : null;
    }
}
