/*
 * Holds one camera's optical values, each with its sid beside it, and on initialize registers the
 * camera in the cache under its id, when it has one, and initializes its asset.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * A camera's optics: perspective (xfov and/or yfov in degrees) or orthographic (xmag, ymag).
 */
final class CameraC extends AbstractIdElement {

    String name = null;
    Asset asset = null;

    /**
     * Perspective is the default until the parser sets otherwise.
     */
    boolean isPerspective = true;
    float xFov = 0f;
    float yFov = 0f;
    float aspectRatio = 0f;
    float zNear = 0f;
    float zFar = 0f;
    float xMag = 0f;
    float yMag = 0f;

    /**
     * Sid of each value, null when its element had none.
     */
    String xFovSID = null;
    String yFovSID = null;
    String aspectRatioSID = null;
    String zNearSID = null;
    String zFarSID = null;
    String xMagSID = null;
    String yMagSID = null;

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        if (id != null) {
            cache.putCamera(id, this);
        }
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }
}
