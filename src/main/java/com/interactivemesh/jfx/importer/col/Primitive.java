package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A mesh primitive: its inputs and the indices of its p elements. vertexOffset is the number of
 * indices per vertex. CIndexer turns the vertices into triangles.
 */
abstract class Primitive {

    int count = 0;
    String name = null;
    String material = null;
    final ArrayList<InputS> inputList = new ArrayList<>(3);
    int vertexOffset = 0;

    // The indices of all p elements in file order, numIndices of them in use
    int[] indices = new int[0];
    int numIndices = 0;
    // Number of p elements read
    int numP = 0;

    abstract void fillIndices(char[] chars, int length, CUtils cUtils);

    /**
     * Appends the indices of one p and returns the number of vertices it holds.
     */
    int addIndices(char[] chars, int length, CUtils cUtils) {
        int[] ints = readInts(chars, length, cUtils);
        if (numIndices + ints.length > indices.length)
            indices = Arrays.copyOf(indices, Math.max(numIndices + ints.length, 2 * indices.length));
        System.arraycopy(ints, 0, indices, numIndices, ints.length);
        numIndices += ints.length;
        numP++;
        return (vertexOffset > 0) ? ints.length / vertexOffset : 0;
    }

    /**
     * Stores n at the index of the last p read, growing counts if the count attribute was short.
     */
    int[] putCount(int[] counts, int n) {
        if (counts == null || numP > counts.length)
            counts = Arrays.copyOf(counts == null ? new int[0] : counts, numP);
        counts[numP - 1] = n;
        return counts;
    }

    static int[] readInts(char[] chars, int length, CUtils cUtils) {
        int n = 0;
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(chars[i]) && (i == 0 || Character.isWhitespace(chars[i - 1])))
                n++;
        }
        int[] ints = new int[n];
        cUtils.splitIntegerInto(chars, length, ints);
        return ints;
    }
}
