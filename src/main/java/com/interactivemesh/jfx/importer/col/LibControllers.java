/*
 * Holds the sources and controllers of one library_controllers until initialize, which initializes
 * all sources before any controller and then initializes the asset.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class LibControllers extends AbstractIdElement {

    Asset asset = null;

    private final ArrayList<Source> sourceList = new ArrayList<>();
    private final ArrayList<Controller> controllerList = new ArrayList<>(2);

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        for (Source source : sourceList) {
            source.initialize(base, cache);
        }
        // Clearing drops this library's references once each element has been initialized, so a
        // repeated call initializes neither sources nor controllers again.
        sourceList.clear();
        for (Controller controller : controllerList) {
            controller.initialize(base, cache);
        }
        controllerList.clear();
        if (asset != null) {
            asset.initialize(base, cache);
        }
    }

    void addSource(Source source) {
        sourceList.add(source);
    }

    void addController(Controller controller) {
        controllerList.add(controller);
    }
}
