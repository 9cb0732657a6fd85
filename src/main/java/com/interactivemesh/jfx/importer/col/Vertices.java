package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

/**
 * The vertices element of a mesh: the inputs that every vertex shares, POSITION first of all.
 */
final class Vertices extends AbstractIdElement {

    String name = null;
    final ArrayList<InputU> inputList = new ArrayList<>(2);

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        if (id != null) {
            cache.putVertices(id, this);
        }
    }
}
