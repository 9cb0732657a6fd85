package com.interactivemesh.jfx.importer.col;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Face and vertex normals of triangles given as three point indices per face.
 */
final class CNormalizer {

    float[] getFaceNormals(float[] points, int[] triPoints) {
        float[] faceNormals = new float[triPoints.length];
        for (int faceStart = 0; faceStart < triPoints.length; faceStart += 3) {
            int pointA = 3 * triPoints[faceStart];
            int pointB = 3 * triPoints[faceStart + 1];
            int pointC = 3 * triPoints[faceStart + 2];
            // Edges from A to B and from A to C
            float abX = points[pointB] - points[pointA];
            float abY = points[pointB + 1] - points[pointA + 1];
            float abZ = points[pointB + 2] - points[pointA + 2];
            float acX = points[pointC] - points[pointA];
            float acY = points[pointC + 1] - points[pointA + 1];
            float acZ = points[pointC + 2] - points[pointA + 2];
            // Their cross product, normalized
            faceNormals[faceStart] = abY * acZ - abZ * acY;
            faceNormals[faceStart + 1] = abZ * acX - abX * acZ;
            faceNormals[faceStart + 2] = abX * acY - abY * acX;
            normalize(faceNormals, faceStart);
        }
        return faceNormals;
    }

    /**
     * At each corner the sum of the normals of the faces around its point that share a smoothing
     * group bit with the corner's face; a face without a group keeps its own normal. cornerNormals
     * receives the index of each corner's normal.
     */
    float[] getVertexNormals(float[] faceNormals, int[] triPoints, int numPoints, int[] groups, int[] cornerNormals) {
        int[][] cornersOfPoints = pointCorners(triPoints, numPoints);
        int[] firstCorners = cornersOfPoints[0];
        int[] nextCorners = cornersOfPoints[1];
        // Normal indices of corners in a group, keyed by point and group bits
        HashMap<Long, Integer> sharedNormals = new HashMap<>();
        float[] normals = new float[triPoints.length * 3];
        int numNormals = 0;
        for (int corner = 0; corner < triPoints.length; corner++) {
            int groupBits = groups[corner / 3];
            long key = ((long) triPoints[corner] << 32) | (groupBits & 0xffffffffL);
            Integer normalIndex = null;
            if (groupBits != 0)
                normalIndex = sharedNormals.get(key);

            if (normalIndex == null) {
                int normalStart = 3 * numNormals;
                if (groupBits == 0) {
                    // No group: the corner's own face only
                    int faceStart = corner / 3 * 3;
                    for (int i = 0; i < 3; i++)
                        normals[normalStart + i] += faceNormals[faceStart + i];
                } else {
                    // Add the faces around the point that hold all group bits of the corner's face
                    for (int other = firstCorners[triPoints[corner]]; other >= 0; other = nextCorners[other]) {
                        if ((groups[other / 3] & groupBits) == groupBits) {
                            int faceStart = other / 3 * 3;
                            for (int i = 0; i < 3; i++)
                                normals[normalStart + i] += faceNormals[faceStart + i];
                        }
                    }
                }
                normalize(normals, normalStart);
                normalIndex = numNormals;
                numNormals++;
                if (groupBits != 0)
                    sharedNormals.put(key, normalIndex);
            }
            cornerNormals[corner] = normalIndex;
        }
        return Arrays.copyOf(normals, 3 * numNormals);
    }

    /**
     * {head, next}: head[point] is a corner at the point, next[corner] the next one, -1 ends.
     */
    static int[][] pointCorners(int[] triPoints, int numPoints) {
        int[] head = new int[numPoints];
        Arrays.fill(head, -1);
        int[] next = new int[triPoints.length];
        for (int corner = 0; corner < triPoints.length; corner++) {
            next[corner] = head[triPoints[corner]];
            head[triPoints[corner]] = corner;
        }
        return new int[][] {head, next};
    }

    private static void normalize(float[] vector, int start) {
        double length = Math.sqrt(vector[start] * vector[start] + vector[start + 1] * vector[start + 1] + vector[start + 2] * vector[start + 2]);
        if (length > 0) {
            vector[start] /= length;
            vector[start + 1] /= length;
            vector[start + 2] /= length;
        }
    }
}
