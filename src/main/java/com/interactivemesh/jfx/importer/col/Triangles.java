package com.interactivemesh.jfx.importer.col;

/**
 * Every three vertices form a triangle.
 */
final class Triangles extends Primitive {

    @Override
    void fillIndices(char[] chars, int length, CUtils cUtils) {
        addIndices(chars, length, cUtils);
    }
}
