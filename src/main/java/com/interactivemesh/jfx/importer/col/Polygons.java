package com.interactivemesh.jfx.importer.col;

/**
 * One p per polygon; vCounts holds the number of vertices of each.
 */
final class Polygons extends Primitive {

    int[] vCounts = null;

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
        vCounts = putCount(vCounts, addIndices(chars, length, cUtils));
    }
}
