package com.interactivemesh.jfx.importer.col;

/**
 * A shared input of a primitive or a skin's vertex_weights: its offset in the index list and,
 * for TEXCOORD and the like, its set (-1 when not given).
 */
final class InputS {

    String semantic = null;
    String source = null;
    int offset = 0;
    int set = -1;
}
