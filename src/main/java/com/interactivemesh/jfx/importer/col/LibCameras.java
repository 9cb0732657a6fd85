/*
 * Collects the cameras of one library_cameras. initialize passes base and cache to each camera and
 * then clears the list, so a repeated call skips the cameras.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class LibCameras extends AbstractIdElement {

    Asset asset = null;

    private final ArrayList<CameraC> cameraList = new ArrayList<>(2);

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        for (CameraC camera : cameraList) {
            camera.initialize(base, cache);
        }
        cameraList.clear();
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }

    void addCamera(CameraC camera) {
        cameraList.add(camera);
    }
}
