package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.transform.Rotate;

/**
 * The scene element: the visual scene that instance_visual_scene names.
 */
final class Scene extends AbstractElement {

    String visualSceneUrl = null;

    /**
     * One node for each top node of the visual scene, turned so that the file's up axis becomes
     * JavaFX's up (-y).
     *
     * @return the nodes, or null when the visual scene is not found
     */
    ArrayList<Node> createSceneTopJ3DNodes(ColAsset.UpAxis upAxis) {
        VisualScene visualScene = (visualSceneUrl != null) ? cache.getVisualScene(visualSceneUrl) : null;
        if (visualScene == null) {
            System.out.println("Scene : no visual scene found for url = " + visualSceneUrl);
            return null;
        }
        ArrayList<Node> topNodes = new ArrayList<>(visualScene.nodeList.size());
        for (NodeC nodeC : visualScene.nodeList) {
            Node node = nodeC.getNode(null);
            if (upAxis == ColAsset.UpAxis.Z_UP) {
                node.getTransforms().add(0, new Rotate(-90, Rotate.X_AXIS));
            } else if (upAxis == ColAsset.UpAxis.X_UP) {
                node.getTransforms().add(0, new Rotate(-90, Rotate.Z_AXIS));
            }
            topNodes.add(node);
        }
        return topNodes;
    }
}
