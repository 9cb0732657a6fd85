package com.interactivemesh.jfx.importer.col;

import javafx.scene.Group;
import javafx.scene.Node;

final class NodeC extends AbstractIdElement {

    Node getNode(Group parentGroup) {
        return null;
    }

    Node cloneNode(Node node) {
        return null;
    }
}
