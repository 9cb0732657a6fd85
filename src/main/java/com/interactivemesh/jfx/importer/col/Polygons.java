package com.interactivemesh.jfx.importer.col;

final class Polygons extends Primitive {

    int[] vCounts = null;

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
    }
}
