package com.interactivemesh.jfx.importer.col;

/**
 * One p per strip; stripCounts holds the number of vertices of each.
 */
final class Tristrips extends Primitive {

    int[] stripCounts = null;

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
        stripCounts = putCount(stripCounts, addIndices(chars, length, cUtils));
    }
}
