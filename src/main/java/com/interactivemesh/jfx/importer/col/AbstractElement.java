package com.interactivemesh.jfx.importer.col;

/**
 * Base of the parsed COLLADA elements. initialize hands in the import's shared base and the
 * cache of the file the element belongs to.
 */
abstract class AbstractElement {

    ElementBase base = null;
    ElementCache cache = null;

    void initialize(ElementBase base, ElementCache cache) {
        this.base = base;
        this.cache = cache;
    }

    void clear() {
        base = null;
        cache = null;
    }
}
