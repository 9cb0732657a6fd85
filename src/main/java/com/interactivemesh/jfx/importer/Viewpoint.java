package com.interactivemesh.jfx.importer;

import javafx.scene.Camera;

/**
 * A camera of the imported scene. The camera sits in the scene graph under the node that
 * instances it, so it follows that node's transforms.
 */
public final class Viewpoint {

    private final String name;
    private final Camera camera;

    public Viewpoint(String name, Camera camera) {
        this.name = name;
        this.camera = camera;
    }

    public String getName() {
        return name;
    }

    public Camera getCamera() {
        return camera;
    }
}
