package com.interactivemesh.jfx.importer.col;

/**
 * A param element: an accessor's param or a bind_material param.
 */
final class Param {

    String name = null;
    String semantic = null;
    String sid = null;
    String type = null;
}
