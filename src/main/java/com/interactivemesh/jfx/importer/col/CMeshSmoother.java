package com.interactivemesh.jfx.importer.col;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Smoothing groups of triangles given as three point indices per face.
 */
final class CMeshSmoother {

    /**
     * Faces meeting at an edge at up to creaseAngle (radians) are joined into one set. Each set
     * gets one bit that no other set around its points holds; set k tries bit k % 32 first, so up
     * to 32 sets get bits of their own.
     */
    int[] getSmoothingGroups(float[] fn, int[] tri, int numPoints, double creaseAngle) {
        int nf = tri.length / 3;
        int[] root = new int[nf];
        for (int f = 0; f < nf; f++)
            root[f] = f;
        double minCos = Math.cos(creaseAngle) - 1e-6;
        HashMap<Long, Integer> edges = new HashMap<>();
        for (int c = 0; c < tri.length; c++) {
            int a = tri[c], b = tri[c % 3 == 2 ? c - 2 : c + 1];
            Integer g = edges.putIfAbsent(((long) Math.min(a, b) << 32) | Math.max(a, b), c / 3);
            int f = 3 * (c / 3);
            if (g != null && fn[f] * fn[3 * g] + fn[f + 1] * fn[3 * g + 1] + fn[f + 2] * fn[3 * g + 2] >= minCos)
                root[find(root, g)] = find(root, c / 3);
        }

        int[][] pc = CNormalizer.pointCorners(tri, numPoints);
        int[] first = new int[nf];
        int[] next = new int[nf];
        Arrays.fill(first, -1);
        for (int f = nf - 1; f >= 0; f--) {
            int r = find(root, f);
            next[f] = first[r];
            first[r] = f;
        }
        int[] bits = new int[nf];
        int[] groups = new int[nf];
        int k = 0;
        for (int f = 0; f < nf; f++) {
            int r = find(root, f);
            if (bits[r] == 0) {
                int used = 0;
                for (int g = first[r]; g >= 0; g = next[g]) {
                    for (int c = 3 * g; c < 3 * g + 3; c++) {
                        for (int d = pc[0][tri[c]]; d >= 0; d = pc[1][d])
                            used |= bits[find(root, d / 3)];
                    }
                }
                int bit = 1 << (k & 31);
                for (int j = 0; j < 32; j++) {
                    if ((used & (1 << ((k + j) & 31))) == 0) {
                        bit = 1 << ((k + j) & 31);
                        break;
                    }
                }
                bits[r] = bit;
                k++;
            }
            groups[f] = bits[r];
        }
        return groups;
    }

    private static int find(int[] root, int i) {
        while (root[i] != i) {
            root[i] = root[root[i]];
            i = root[i];
        }
        return i;
    }
}
