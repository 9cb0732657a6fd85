package com.interactivemesh.jfx.importer.col;

/**
 * An element addressed by its scoped identifier.
 */
interface SID {

    String getSID();
}
