package com.interactivemesh.jfx.importer.col;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Face and vertex normals of triangles given as three point indices per face.
 */
final class CNormalizer {

    float[] getFaceNormals(float[] points, int[] tri) {
        float[] fn = new float[tri.length];
        for (int f = 0; f < tri.length; f += 3) {
            int a = 3 * tri[f], b = 3 * tri[f + 1], c = 3 * tri[f + 2];
            float ux = points[b] - points[a], uy = points[b + 1] - points[a + 1], uz = points[b + 2] - points[a + 2];
            float vx = points[c] - points[a], vy = points[c + 1] - points[a + 1], vz = points[c + 2] - points[a + 2];
            fn[f] = uy * vz - uz * vy;
            fn[f + 1] = uz * vx - ux * vz;
            fn[f + 2] = ux * vy - uy * vx;
            normalize(fn, f);
        }
        return fn;
    }

    /**
     * At each corner the sum of the normals of the faces around its point that share a smoothing
     * group bit with the corner's face; a face without a group keeps its own normal. cornerNormals
     * receives the index of each corner's normal.
     */
    float[] getVertexNormals(float[] fn, int[] tri, int numPoints, int[] groups, int[] cornerNormals) {
        int[][] pc = pointCorners(tri, numPoints);
        HashMap<Long, Integer> shared = new HashMap<>();
        float[] normals = new float[tri.length * 3];
        int n = 0;
        for (int c = 0; c < tri.length; c++) {
            int g = groups[c / 3];
            long key = ((long) tri[c] << 32) | (g & 0xffffffffL);
            Integer idx = (g != 0) ? shared.get(key) : null;
            if (idx == null) {
                for (int d = (g != 0) ? pc[0][tri[c]] : c; d >= 0; d = (g != 0) ? pc[1][d] : -1) {
                    // g == 0: the corner's own face only
                    if ((groups[d / 3] & g) == g) {
                        for (int i = 0; i < 3; i++)
                            normals[3 * n + i] += fn[d / 3 * 3 + i];
                    }
                }
                normalize(normals, 3 * n);
                idx = n++;
                if (g != 0)
                    shared.put(key, idx);
            }
            cornerNormals[c] = idx;
        }
        return Arrays.copyOf(normals, 3 * n);
    }

    /**
     * {head, next}: head[point] is a corner at the point, next[corner] the next one, -1 ends.
     */
    static int[][] pointCorners(int[] tri, int numPoints) {
        int[] head = new int[numPoints];
        Arrays.fill(head, -1);
        int[] next = new int[tri.length];
        for (int c = 0; c < tri.length; c++) {
            next[c] = head[tri[c]];
            head[tri[c]] = c;
        }
        return new int[][] {head, next};
    }

    private static void normalize(float[] v, int i) {
        double len = Math.sqrt(v[i] * v[i] + v[i + 1] * v[i + 1] + v[i + 2] * v[i + 2]);
        if (len > 0) {
            v[i] /= len;
            v[i + 1] /= len;
            v[i + 2] /= len;
        }
    }
}
