package com.interactivemesh.jfx.importer.col;

import java.util.Arrays;

/**
 * Turns the vertices of a primitive into triangles.
 */
final class CIndexer {

    /**
     * The primitive's triangles, three vertex numbers each (vertex v starts at index
     * v * vertexOffset of its p list): triangles as given; polylist, polygons and trifans fanned
     * from the first vertex of each polygon or fan; tristrips with alternating winding.
     */
    int[] getTriangles(Primitive prim) {
        int numVerts = (prim.vertexOffset > 0) ? prim.numIndices / prim.vertexOffset : 0;
        int[] counts = null;
        boolean isStrip = false;
        if (prim instanceof Triangles) {
            counts = new int[numVerts / 3];
            Arrays.fill(counts, 3);
        } else if (prim instanceof Polylist) {
            counts = ((Polylist) prim).vCounts;
        } else if (prim instanceof Polygons) {
            counts = ((Polygons) prim).vCounts;
        } else if (prim instanceof Trifans) {
            counts = ((Trifans) prim).stripCounts;
        } else if (prim instanceof Tristrips) {
            counts = ((Tristrips) prim).stripCounts;
            isStrip = true;
        }
        if (counts == null)
            return new int[0];

        int numTris = 0;
        int v = 0;
        for (int n : counts) {
            if (v + n > numVerts)
                break;
            numTris += Math.max(n - 2, 0);
            v += n;
        }
        int[] tris = new int[numTris * 3];
        int t = 0;
        v = 0;
        for (int i = 0; t < tris.length; i++) {
            int n = counts[i];
            for (int k = 0; k < n - 2; k++) {
                boolean isOdd = isStrip && (k % 2 == 1);
                tris[t++] = isStrip ? v + k + (isOdd ? 1 : 0) : v;
                tris[t++] = v + k + (isOdd ? 0 : 1);
                tris[t++] = v + k + 2;
            }
            v += n;
        }
        return tris;
    }
}
