package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

/**
 * A mesh primitive: its inputs and the indices of its p elements. vertexOffset is the number of
 * indices per vertex.
 */
abstract class Primitive {

    int count = 0;
    String name = null;
    String material = null;
    final ArrayList<InputS> inputList = new ArrayList<>(3);
    int vertexOffset = 0;

    abstract void fillIndices(char[] chars, int length, CUtils cUtils);
}
