package com.interactivemesh.jfx.importer.col;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Smoothing groups of triangles given as three point indices per face.
 */
final class CMeshSmoother {

    /**
     * Faces meeting at an edge at up to creaseAngle (radians) are joined into one set. Each set
     * gets one bit that no other set around its points holds; the k-th set tries bit k % 32
     * first, so up to 32 sets get bits of their own.
     */
    int[] getSmoothingGroups(float[] faceNormals, int[] triPoints, int numPoints, double creaseAngle) {
        int numFaces = triPoints.length / 3;
        // Each face starts as a set of its own
        int[] root = new int[numFaces];
        for (int face = 0; face < numFaces; face++)
            root[face] = face;

        // Join the faces at each edge if their normals are close enough
        double minCos = Math.cos(creaseAngle) - 1e-6;
        HashMap<Long, Integer> edgeFaces = new HashMap<>();
        for (int corner = 0; corner < triPoints.length; corner++) {
            int face = corner / 3;
            int nextCorner = corner + 1;
            if (corner % 3 == 2)
                nextCorner = corner - 2;
            int pointA = triPoints[corner];
            int pointB = triPoints[nextCorner];
            long edgeKey = ((long) Math.min(pointA, pointB) << 32) | Math.max(pointA, pointB);
            Integer otherFace = edgeFaces.get(edgeKey);
            if (otherFace == null) {
                edgeFaces.put(edgeKey, face);
            } else {
                int faceStart = 3 * face;
                int otherStart = 3 * otherFace;
                float cos = faceNormals[faceStart] * faceNormals[otherStart]
                          + faceNormals[faceStart + 1] * faceNormals[otherStart + 1]
                          + faceNormals[faceStart + 2] * faceNormals[otherStart + 2];
                if (cos >= minCos) {
                    int otherRoot = find(root, otherFace);
                    root[otherRoot] = find(root, face);
                }
            }
        }

        // List the faces of each set: firstFaces[root], then nextFaces[face], -1 ends
        int[][] cornersOfPoints = CNormalizer.pointCorners(triPoints, numPoints);
        int[] firstCorners = cornersOfPoints[0];
        int[] nextCorners = cornersOfPoints[1];
        int[] firstFaces = new int[numFaces];
        int[] nextFaces = new int[numFaces];
        Arrays.fill(firstFaces, -1);
        for (int face = numFaces - 1; face >= 0; face--) {
            int faceRoot = find(root, face);
            nextFaces[face] = firstFaces[faceRoot];
            firstFaces[faceRoot] = face;
        }

        // Give each set a bit not yet held by a set around its points
        int[] setBits = new int[numFaces];
        int[] groups = new int[numFaces];
        int numSets = 0;
        for (int face = 0; face < numFaces; face++) {
            int faceRoot = find(root, face);
            if (setBits[faceRoot] == 0) {
                int usedBits = 0;
                for (int setFace = firstFaces[faceRoot]; setFace >= 0; setFace = nextFaces[setFace]) {
                    for (int corner = 3 * setFace; corner < 3 * setFace + 3; corner++) {
                        for (int other = firstCorners[triPoints[corner]]; other >= 0; other = nextCorners[other])
                            usedBits |= setBits[find(root, other / 3)];
                    }
                }
                int groupBit = 1 << (numSets & 31);
                for (int i = 0; i < 32; i++) {
                    int bit = 1 << ((numSets + i) & 31);
                    if ((usedBits & bit) == 0) {
                        groupBit = bit;
                        break;
                    }
                }
                setBits[faceRoot] = groupBit;
                numSets++;
            }
            groups[face] = setBits[faceRoot];
        }
        return groups;
    }

    private static int find(int[] root, int face) {
        while (root[face] != face) {
            root[face] = root[root[face]];
            face = root[face];
        }
        return face;
    }
}
