package com.interactivemesh.jfx.importer.col;

final class Polylist extends Primitive {

    void fillVcount(char[] chars, int length, CUtils cUtils) {
    }

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
    }
}
