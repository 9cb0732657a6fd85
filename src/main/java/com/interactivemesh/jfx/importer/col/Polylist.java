package com.interactivemesh.jfx.importer.col;

/**
 * One p for all polygons; vCounts holds the number of vertices of each polygon.
 */
final class Polylist extends Primitive {

    int[] vCounts = null;

    void fillVcount(char[] chars, int length, CUtils cUtils) {
        vCounts = readInts(chars, length, cUtils);
    }

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
        addIndices(chars, length, cUtils);
    }
}
