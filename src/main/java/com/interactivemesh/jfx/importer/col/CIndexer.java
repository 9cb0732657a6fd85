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
        int numVertices = 0;
        if (prim.vertexOffset > 0)
            numVertices = prim.numIndices / prim.vertexOffset;

        // Number of vertices of each polygon, fan or strip
        int[] vertexCounts = null;
        boolean isStrip = false;
        if (prim instanceof Triangles) {
            vertexCounts = new int[numVertices / 3];
            Arrays.fill(vertexCounts, 3);
        } else if (prim instanceof Polylist) {
            vertexCounts = ((Polylist) prim).vCounts;
        } else if (prim instanceof Polygons) {
            vertexCounts = ((Polygons) prim).vCounts;
        } else if (prim instanceof Trifans) {
            vertexCounts = ((Trifans) prim).stripCounts;
        } else if (prim instanceof Tristrips) {
            vertexCounts = ((Tristrips) prim).stripCounts;
            isStrip = true;
        }
        if (vertexCounts == null)
            return new int[0];

        // Count the triangles of the polygons that fit into the p list
        int numTriangles = 0;
        int numPolygons = 0;
        int firstVertex = 0;
        for (int vertexCount : vertexCounts) {
            if (firstVertex + vertexCount > numVertices)
                break;
            numTriangles += Math.max(vertexCount - 2, 0);
            firstVertex += vertexCount;
            numPolygons++;
        }

        // Fill in three vertex numbers per triangle
        int[] triangles = new int[numTriangles * 3];
        int triIndex = 0;
        firstVertex = 0;
        for (int polygon = 0; polygon < numPolygons; polygon++) {
            int vertexCount = vertexCounts[polygon];
            for (int triangle = 0; triangle < vertexCount - 2; triangle++) {
                int vertex = firstVertex + triangle;
                if (!isStrip) {
                    // Fan: the first vertex, then two neighbours
                    triangles[triIndex] = firstVertex;
                    triangles[triIndex + 1] = vertex + 1;
                } else if (triangle % 2 == 0) {
                    triangles[triIndex] = vertex;
                    triangles[triIndex + 1] = vertex + 1;
                } else {
                    // Odd strip triangles swap their first two vertices
                    triangles[triIndex] = vertex + 1;
                    triangles[triIndex + 1] = vertex;
                }
                triangles[triIndex + 2] = vertex + 2;
                triIndex += 3;
            }
            firstVertex += vertexCount;
        }
        return triangles;
    }
}
