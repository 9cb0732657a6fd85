/*
 * Collects the lights of one library_lights. initialize passes base and cache to each light, then
 * clears the list and initializes the asset, so a repeated call skips the lights.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class LibLights extends AbstractIdElement {

    Asset asset = null;

    private final ArrayList<LightC> lightList = new ArrayList<>(4);

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        for (LightC light : lightList) {
            light.initialize(base, cache);
        }
        lightList.clear();
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }

    void addLight(LightC light) {
        lightList.add(light);
    }
}
