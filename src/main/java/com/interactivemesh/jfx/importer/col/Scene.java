package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

import javafx.scene.Node;

final class Scene extends AbstractElement {

    String visualSceneUrl = null;

    ArrayList<Node> createSceneTopJ3DNodes(ColAsset.UpAxis upAxis) {
        return null;
    }
}
