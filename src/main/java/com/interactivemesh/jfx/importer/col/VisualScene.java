/*
 * Puts the visual scene into the element cache under its id when it has one. Then it initializes
 * each top node in list order, and after them the asset if present, handing all of them the same
 * base and cache.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class VisualScene extends AbstractIdElement {

    Asset asset = null;
    final ArrayList<NodeC> nodeList = new ArrayList<>();

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        if (id != null) {
            cache.putVisualScene(id, this);
        }
        for (NodeC node : nodeList) {
            node.initialize(base, cache);
        }
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }
}
