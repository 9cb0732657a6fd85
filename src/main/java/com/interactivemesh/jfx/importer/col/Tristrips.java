package com.interactivemesh.jfx.importer.col;

final class Tristrips extends Primitive {

    int[] stripCounts = null;

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
    }
}
