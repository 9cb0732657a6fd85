package com.interactivemesh.jfx.importer.col;

final class Triangles extends Primitive {

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
    }
}
