package com.interactivemesh.jfx.importer.col;

final class Trifans extends Primitive {

    int[] stripCounts = null;

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
    }
}
