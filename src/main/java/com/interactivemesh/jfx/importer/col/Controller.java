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
        if (skin != null) {
            return skin.source;
        }
        if (morph != null) {
            return morph.source;
        }
        return null;
    }

    /**
     * The geometry this controller deforms; a skin's source may be a morph controller.
     */
    Geometry getGeometry() {
        String sourceUrl = source();
        if (sourceUrl == null) {
            return null;
        }
        Controller sourceController = cache.getController(sourceUrl);
        if (sourceController != null && sourceController != this) {
            return sourceController.getGeometry();
        }
        return cache.getGeometry(sourceUrl);
    }

    /**
     * The points of the geometry as Mesh.getMorpGeometry gives them (x, -y, -z), morphed by the
     * weighted targets or moved by the skin's bind shape matrix; null without points.
     */
    float[] getPoints() {
        String sourceUrl = source();
        if (sourceUrl == null) {
            return null;
        }
        Controller sourceController = cache.getController(sourceUrl);
        float[] points = null;
        if (sourceController != null && sourceController != this) {
            points = sourceController.getPoints();
        } else {
            points = points(cache.getGeometry(sourceUrl));
        }
        if (points == null) {
            return null;
        }

        if (morph != null && morph.targetInput != null && morph.weightInput != null) {
            // NORMALIZED: (1 - sum of w) * base + sum of w * target, RELATIVE: base + sum of w * target
            Source targetSource = cache.getSource(morph.targetInput.source);
            Source weightSource = cache.getSource(morph.weightInput.source);
            if (targetSource == null || weightSource == null) {
                // Without its targets or weights the base points stay
                System.out.println("Controller " + id + " : morph source not found");
                return points;
            }
            String[] targets = targetSource.getIdRefArray();
            float[] weights = weightSource.getFloatArray();
            float[] morphedPoints = points.clone();
            boolean isNormalized = morph.method.equals("NORMALIZED");
            int numTargets = Math.min(targets.length, weights.length);
            for (int t = 0; t < numTargets; t++) {
                float[] targetPoints = points(cache.getGeometry(targets[t]));
                if (targetPoints == null || targetPoints.length != points.length) {
                    System.out.println("Controller " + id + " : morph target doesn't fit = " + targets[t]);
                    continue;
                }
                float weight = weights[t];
                for (int i = 0; i < points.length; i++) {
                    float change = weight * targetPoints[i];
                    if (isNormalized) {
                        change -= weight * points[i];
                    }
                    morphedPoints[i] += change;
                }
            }
            points = morphedPoints;
        } else if (skin != null && skin.bindShapeMatrix != null) {
            transform(skin.bindShapeMatrix, points, false);
        }
        return points;
    }

    /**
     * The row-major matrix acts on the file's coordinates: y and z of each x, -y, -z triple are
     * negated before and after. Normals are turned by its 3x3 part and kept at unit length.
     */
    static void transform(float[] matrix, float[] coords, boolean isNormal) {
        // Normals aren't moved
        float move = 1;
        if (isNormal) {
            move = 0;
        }
        for (int i = 0; i < coords.length; i += 3) {
            float x = coords[i];
            float y = -coords[i + 1];
            float z = -coords[i + 2];
            float newX = matrix[0] * x + matrix[1] * y + matrix[2] * z + move * matrix[3];
            float newY = matrix[4] * x + matrix[5] * y + matrix[6] * z + move * matrix[7];
            float newZ = matrix[8] * x + matrix[9] * y + matrix[10] * z + move * matrix[11];
            float scale = 1;
            if (isNormal) {
                double length = Math.sqrt(newX * newX + newY * newY + newZ * newZ);
                if (length > 0) {
                    scale = (float) (1 / length);
                }
            }
            // 0 + keeps -0 out, as TransformC does
            coords[i] = 0 + scale * newX;
            coords[i + 1] = 0 - scale * newY;
            coords[i + 2] = 0 - scale * newZ;
        }
    }

    private static float[] points(Geometry geom) {
        if (geom == null) {
            return null;
        }
        Object[] morphGeometry = geom.getMorpGeometry(null);
        if (morphGeometry == null) {
            return null;
        }
        return (float[]) morphGeometry[0];
    }
}
