package com.interactivemesh.jfx.importer.col;

/**
 * A technique_hint of an instance_effect.
 */
final class TechniqueHint {

    String platform = null;
    String ref = null;
    String profile = null;
}
