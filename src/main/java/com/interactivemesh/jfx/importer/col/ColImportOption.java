package com.interactivemesh.jfx.importer.col;

/**
 * Options for C14ModelImporter. NONE is allowed only on its own.
 */
public enum ColImportOption {
    NONE,
    GENERATE_NORMALS,
    REVERSE_GEOMETRY,
    REVERSE_TRANSPARENCY,
    MAP_WRITABLEIMAGE,
    IGNORE_CAMERAS,
    IGNORE_LIGHTS
}
