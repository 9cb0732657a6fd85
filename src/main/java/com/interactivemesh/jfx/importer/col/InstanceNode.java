/*
 * References a node element by url. initialize raises the cache's reference count for that url.
 * getNodeOrClone returns the node built by the referenced NodeC on the first call and clones of
 * that first node on later calls.
 */
package com.interactivemesh.jfx.importer.col;

import javafx.scene.Group;
import javafx.scene.Node;

final class InstanceNode extends Instance {

    private NodeC nodeC = null;
	private Node origNode = null;  // the first instance will be stored

	InstanceNode(String url, String name, String sid) {
		super(url, name, sid);
	}

	@Override
	void initialize(ElementBase base, ElementCache cache) {
		super.initialize(base, cache);

        cache.increaseNodeRefCt(url);
	}

	@Override
	void clear() {

		nodeC = null;
		origNode = null;

		super.clear();
	}

	// Returns the referenced node on the first call and clones of it afterwards
    Node getNodeOrClone(Group parentGroup) {

        // If the lookup fails, nodeC stays null, so every later call retries the lookup and prints
        // again.
        if (nodeC == null) {
            if ((url != null) &&
                    ((nodeC = cache.getNode(url)) != null)) {

                origNode = nodeC.getNode(parentGroup);
            } else {
                System.out.println("InstanceNode url = null or nodeC = null for" + url);
                return null;
            }
            return origNode;
        }
        if (origNode != null)
            return nodeC.cloneNode(origNode);
        return null;
    }
}
