/*
 * Holds the top-level nodes of one library_nodes, and initialize passes base and cache to each of
 * them before emptying the list.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

/**
 * library_nodes: nodes that instance_node elements instance.
 */
final class LibNodes extends AbstractIdElement {

    Asset asset = null;

    /**
     * Package-visible so that LibNodesParser adds top-level nodes directly.
     */
    final ArrayList<NodeC> nodeList = new ArrayList<>();

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        for (NodeC node : nodeList) {
            node.initialize(base, cache);
        }
        nodeList.clear();
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }
}
