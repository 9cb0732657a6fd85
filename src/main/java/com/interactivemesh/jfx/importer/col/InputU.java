package com.interactivemesh.jfx.importer.col;

/**
 * An unshared input: a semantic and the source it reads.
 */
final class InputU {

    String semantic = null;
    String source = null;
}
