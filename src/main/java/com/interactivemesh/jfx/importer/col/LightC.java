/*
 * Holds one light's technique_common values for NodeC to turn into a JavaFX light. initialize
 * registers it in the cache under its id, so instance_light urls can find it. Each SID string sits
 * beside the value it is named for.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * A light of technique_common. The defaults are COLLADA's: constant attenuation 1, falloff angle
 * 180 degrees.
 */
final class LightC extends AbstractIdElement {

    enum Type {AMBIENT, DIRECTIONAL, POINT, SPOT}

    String name = null;
    Asset asset = null;

    Type lightType = null;
    /**
     * White by default. NodeC clamps each channel to 0..1 when it builds the light.
     */
    float[] color = {1f, 1f, 1f};
    float constantAttenuation = 1f;
    float linearAttenuation = 0f;
    float quadraticAttenuation = 0f;
    float zFar = 0f;
    float falloffAngle = 180f;
    float falloffExponent = 0f;

    String colorSID = null;
    String constAttSID = null;
    String linearAttSID = null;
    String quadAttSID = null;
    String zFarSID = null;
    String angleSID = null;
    String exponentSID = null;

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        // A light without an id is never put into the cache, so no cache lookup returns it.
        if (id != null) {
            cache.putLight(id, this);
        }
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }
}
