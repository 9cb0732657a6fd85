package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javafx.scene.shape.TriangleMesh;
import javafx.scene.shape.VertexFormat;

/**
 * The mesh of a geometry. Each call of getQuadTriaGeometries builds new TriangleMeshes, one per
 * material symbol: points x, -y, -z (TransformC's turn about x), texture coordinates s, 1 - t,
 * and normals x, -y, -z where the file's normals are kept or generated.
 */
final class Mesh extends AbstractElement {

    final ArrayList<AbstractIdElement> sourceVerticesElements = new ArrayList<>();
    final ArrayList<Primitive> primTriaQuadList = new ArrayList<>();
    String geomName = null;

    // While set, these points (as getMorpGeometry returns them) replace the POSITION data
    float[] points = null;
    // While set, the file's normals are turned by this skin's bind shape matrix
    float[] bindShapeMatrix = null;

    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        for (AbstractIdElement elem : sourceVerticesElements)
            elem.initialize(base, cache);
    }

    @Override
    void clear() {
        for (AbstractIdElement elem : sourceVerticesElements)
            elem.clear();
        sourceVerticesElements.clear();
        primTriaQuadList.clear();
        points = null;
        bindShapeMatrix = null;
        super.clear();
    }

    /**
     * @return {float[] points}: the POSITION data, x, -y, -z for each vertex in file order, or
     * null without positions
     */
    Object[] getMorpGeometry(HashMap<String, int[]> matInputSemanticMap) {
        for (AbstractIdElement elem : sourceVerticesElements) {
            if (elem instanceof Vertices) {
                InputU pos = input(((Vertices) elem).inputList, "POSITION");
                if (pos != null)
                    return new Object[] {pack(cache.getSource(pos.source), 3, 1)};
            }
        }
        return null;
    }

    /**
     * Primitives with the same material share one TriangleMesh, those without one go under
     * matNameExt. matInputSemanticMap (may be null) gives the TEXCOORD sets bound per material
     * symbol, -1 meaning unbound; the first bound one is used, else the first TEXCOORD input.
     */
    HashMap<String, ArrayList<TriangleMesh>> getQuadTriaGeometries(String matNameExt, HashMap<String, int[]> matInputSemanticMap) {
        LinkedHashMap<String, Builder> builders = new LinkedHashMap<>();
        HashMap<Source, float[]> packed = new HashMap<>();
        for (Primitive prim : primTriaQuadList) {
            String key = (prim.material != null) ? prim.material : matNameExt;
            int[] sets = (matInputSemanticMap != null && prim.material != null) ? matInputSemanticMap.get(prim.material) : null;
            builders.computeIfAbsent(key, k -> new Builder()).add(prim, sets, packed);
        }
        HashMap<String, ArrayList<TriangleMesh>> meshes = new HashMap<>();
        for (String key : builders.keySet()) {
            TriangleMesh triaMesh = builders.get(key).build();
            if (triaMesh != null)
                meshes.computeIfAbsent(key, k -> new ArrayList<>(1)).add(triaMesh);
        }
        return meshes;
    }

    private static InputU input(ArrayList<InputU> inputs, String semantic) {
        for (InputU in : inputs) {
            if (semantic.equals(in.semantic))
                return in;
        }
        return null;
    }

    /**
     * size floats per vertex: x, -y, -z times sign for 3, s, 1 - t for 2.
     */
    private static float[] pack(Source src, int size, float sign) {
        float[] data = src.getFloatArray();
        int stride = src.isAccessor() ? src.accessorStride : size;
        float[] out = new float[data.length / stride * size];
        // 0 + keeps -0 out, as TransformC does
        for (int i = 0, j = 0; i < out.length; i += size, j += stride) {
            out[i] = 0 + sign * data[j];
            if (size == 3) {
                out[i + 1] = 0 - sign * data[j + 1];
                out[i + 2] = 0 - sign * data[j + 2];
            } else {
                out[i + 1] = 1 - data[j + 1];
            }
        }
        return out;
    }

    /**
     * The normals of src as pack gives them, turned while bindShapeMatrix is set.
     */
    private float[] packNormals(Source src) {
        float[] normals = pack(src, 3, base.isReverse ? -1 : 1);
        if (bindShapeMatrix != null)
            Controller.transform(bindShapeMatrix, normals, true);
        return normals;
    }

    /**
     * The used elements of one or more packed arrays, each added once.
     */
    private static final class Channel {
        final int size;
        final HashMap<float[], int[]> maps = new HashMap<>(2);
        float[] out;
        int n = 0;

        Channel(int size) {
            this.size = size;
            out = new float[size * 16];
        }

        int get(float[] data, int i) {
            int[] map = maps.computeIfAbsent(data, d -> {
                int[] m = new int[d.length / size];
                Arrays.fill(m, -1);
                return m;
            });
            if (map[i] < 0) {
                if ((n + 1) * size > out.length)
                    out = Arrays.copyOf(out, 2 * out.length);
                System.arraycopy(data, i * size, out, n * size, size);
                map[i] = n++;
            }
            return map[i];
        }

        float[] toArray() {
            return Arrays.copyOf(out, n * size);
        }
    }

    private static final float[] NO_TEXCOORD = {0, 0};

    /**
     * Collects the triangles of one material's primitives.
     */
    private final class Builder {
        final Channel pointCh = new Channel(3);
        final Channel normalCh = new Channel(3);
        final Channel texCh = new Channel(2);
        // point, normal (-1 if none) and texcoord index of each corner
        int[] corners = new int[48];
        int numCorners = 0;
        boolean isNormals = true;

        void add(Primitive prim, int[] sets, HashMap<Source, float[]> packed) {
            InputS vertex = null;
            InputS normal = null;
            InputS texCoord = null;
            for (InputS in : prim.inputList) {
                if ("VERTEX".equals(in.semantic)) vertex = in;
            }
            Vertices verts = (vertex != null) ? cache.getVertices(vertex.source) : null;
            InputU pos = (verts != null) ? input(verts.inputList, "POSITION") : null;
            if (pos == null) {
                System.out.println("Mesh " + geomName + " : primitive without positions !");
                return;
            }
            // Inputs of the vertices use the VERTEX offset
            ArrayList<InputS> inputs = new ArrayList<>();
            for (InputU in : verts.inputList) {
                InputS vin = new InputS();
                vin.semantic = in.semantic;
                vin.source = in.source;
                vin.offset = vertex.offset;
                inputs.add(vin);
            }
            inputs.addAll(prim.inputList);
            int set = -1;
            for (int i = 0; sets != null && i < sets.length && set < 0; i++)
                set = sets[i];
            for (InputS in : inputs) {
                if ("NORMAL".equals(in.semantic)) {
                    normal = in;
                } else if ("TEXCOORD".equals(in.semantic)) {
                    if (texCoord == null || (set >= 0 && in.set == set && texCoord.set != set))
                        texCoord = in;
                }
            }

            float[] pointData = (points != null) ? points : packed.computeIfAbsent(cache.getSource(pos.source), s -> pack(s, 3, 1));
            float[] normalData = (normal != null) ? packed.computeIfAbsent(cache.getSource(normal.source), s -> packNormals(s)) : null;
            float[] texData = (texCoord != null) ? packed.computeIfAbsent(cache.getSource(texCoord.source), s -> pack(s, 2, 1)) : NO_TEXCOORD;
            isNormals &= (normal != null);

            int[] tris = base.indexer.getTriangles(prim);
            if (3 * (numCorners + tris.length) > corners.length)
                corners = Arrays.copyOf(corners, Math.max(3 * (numCorners + tris.length), 2 * corners.length));
            for (int c = 0; c < tris.length; c++) {
                // REVERSE_GEOMETRY: corners 0, 2, 1
                int v = tris[base.isReverse ? c - c % 3 + (3 - c % 3) % 3 : c] * prim.vertexOffset;
                int i = 3 * numCorners++;
                corners[i] = pointCh.get(pointData, prim.indices[v + vertex.offset]);
                corners[i + 1] = (normal != null) ? normalCh.get(normalData, prim.indices[v + normal.offset]) : -1;
                corners[i + 2] = texCh.get(texData, (texCoord != null) ? prim.indices[v + texCoord.offset] : 0);
            }
        }

        TriangleMesh build() {
            if (numCorners == 0)
                return null;
            float[] pts = pointCh.toArray();
            int[] tri = new int[numCorners];
            for (int c = 0; c < numCorners; c++)
                tri[c] = corners[3 * c];

            float[] normals = null;
            int[] smoothingGroups = null;
            if (isNormals && !base.isGenerateNormals) {
                normals = normalCh.toArray();
            } else {
                float[] fn = base.normalizer.getFaceNormals(pts, tri);
                smoothingGroups = base.smoother.getSmoothingGroups(fn, tri, pts.length / 3, base.creaseAngle);
                if (base.isGenerateNormals) {
                    int[] cornerNormals = new int[numCorners];
                    normals = base.normalizer.getVertexNormals(fn, tri, pts.length / 3, smoothingGroups, cornerNormals);
                    for (int c = 0; c < numCorners; c++)
                        corners[3 * c + 1] = cornerNormals[c];
                }
            }

            TriangleMesh triaMesh = new TriangleMesh(normals != null ? VertexFormat.POINT_NORMAL_TEXCOORD : VertexFormat.POINT_TEXCOORD);
            triaMesh.getPoints().setAll(pts);
            triaMesh.getTexCoords().setAll(texCh.toArray());
            int[] faces;
            if (normals != null) {
                triaMesh.getNormals().setAll(normals);
                faces = Arrays.copyOf(corners, 3 * numCorners);
            } else {
                faces = new int[2 * numCorners];
                for (int c = 0; c < numCorners; c++) {
                    faces[2 * c] = corners[3 * c];
                    faces[2 * c + 1] = corners[3 * c + 2];
                }
                triaMesh.getFaceSmoothingGroups().setAll(smoothingGroups);
            }
            triaMesh.getFaces().setAll(faces);
            return triaMesh;
        }
    }
}
