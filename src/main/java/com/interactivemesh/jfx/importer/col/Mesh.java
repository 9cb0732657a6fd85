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
                InputU posInput = getInput(((Vertices) elem).inputList, "POSITION");
                if (posInput != null) {
                    Source posSource = cache.getSource(posInput.source);
                    if (posSource != null)
                        return new Object[] {pack(posSource, 3, 1)};
                }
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
        // One builder per material symbol, in the order the primitives come
        LinkedHashMap<String, Builder> builders = new LinkedHashMap<>();
        // Packed data per source, shared by all builders
        HashMap<Source, float[]> packedSources = new HashMap<>();
        for (Primitive prim : primTriaQuadList) {
            String matSymbol = matNameExt;
            int[] texSets = null;
            if (prim.material != null) {
                matSymbol = prim.material;
                if (matInputSemanticMap != null)
                    texSets = matInputSemanticMap.get(prim.material);
            }
            Builder builder = builders.get(matSymbol);
            if (builder == null) {
                builder = new Builder();
                builders.put(matSymbol, builder);
            }
            builder.add(prim, texSets, packedSources);
        }

        HashMap<String, ArrayList<TriangleMesh>> meshes = new HashMap<>();
        for (String matSymbol : builders.keySet()) {
            TriangleMesh triaMesh = builders.get(matSymbol).build();
            if (triaMesh != null) {
                ArrayList<TriangleMesh> triaMeshes = meshes.get(matSymbol);
                if (triaMeshes == null) {
                    triaMeshes = new ArrayList<>(1);
                    meshes.put(matSymbol, triaMeshes);
                }
                triaMeshes.add(triaMesh);
            }
        }
        return meshes;
    }

    private static InputU getInput(ArrayList<InputU> inputs, String semantic) {
        for (InputU input : inputs) {
            if (semantic.equals(input.semantic))
                return input;
        }
        return null;
    }

    /**
     * size floats per vertex: x, -y, -z times sign for 3, s, 1 - t for 2.
     */
    private static float[] pack(Source src, int size, float sign) {
        float[] data = src.getFloatArray();
        int stride = size;
        if (src.isAccessor())
            stride = src.accessorStride;
        float[] packed = new float[data.length / stride * size];
        int dataIndex = 0;
        // 0 + keeps -0 out, as TransformC does
        for (int packedIndex = 0; packedIndex < packed.length; packedIndex += size) {
            packed[packedIndex] = 0 + sign * data[dataIndex];
            if (size == 3) {
                packed[packedIndex + 1] = 0 - sign * data[dataIndex + 1];
                packed[packedIndex + 2] = 0 - sign * data[dataIndex + 2];
            } else {
                packed[packedIndex + 1] = 1 - data[dataIndex + 1];
            }
            dataIndex += stride;
        }
        return packed;
    }

    /**
     * The normals of src as pack gives them, turned while bindShapeMatrix is set.
     */
    private float[] packNormals(Source src) {
        float sign = 1;
        if (base.isReverse)
            sign = -1;
        float[] normals = pack(src, 3, sign);
        if (bindShapeMatrix != null)
            Controller.transform(bindShapeMatrix, normals, true);
        return normals;
    }

    /**
     * The used elements of one or more packed arrays, each added once.
     */
    private static final class Channel {
        final int size;
        // Per packed array: the index in values of each of its elements, -1 if not yet added
        final HashMap<float[], int[]> indexMaps = new HashMap<>(2);
        float[] values;
        int numValues = 0;

        Channel(int size) {
            this.size = size;
            values = new float[size * 16];
        }

        int getIndex(float[] data, int dataIndex) {
            int[] indexMap = indexMaps.get(data);
            if (indexMap == null) {
                indexMap = new int[data.length / size];
                Arrays.fill(indexMap, -1);
                indexMaps.put(data, indexMap);
            }
            if (indexMap[dataIndex] < 0) {
                if ((numValues + 1) * size > values.length)
                    values = Arrays.copyOf(values, 2 * values.length);
                System.arraycopy(data, dataIndex * size, values, numValues * size, size);
                indexMap[dataIndex] = numValues;
                numValues++;
            }
            return indexMap[dataIndex];
        }

        float[] toArray() {
            return Arrays.copyOf(values, numValues * size);
        }
    }

    private static final float[] NO_TEXCOORD = {0, 0};

    /**
     * Collects the triangles of one material's primitives.
     */
    private final class Builder {
        final Channel pointChannel = new Channel(3);
        final Channel normalChannel = new Channel(3);
        final Channel texCoordChannel = new Channel(2);
        // point, normal (-1 if none) and texcoord index of each corner
        int[] corners = new int[48];
        int numCorners = 0;
        // false once a primitive without normals was added
        boolean isNormals = true;

        void add(Primitive prim, int[] texSets, HashMap<Source, float[]> packedSources) {
            InputS vertexInput = null;
            InputS normalInput = null;
            InputS texCoordInput = null;
            for (InputS input : prim.inputList) {
                if ("VERTEX".equals(input.semantic))
                    vertexInput = input;
            }
            Vertices vertices = null;
            if (vertexInput != null)
                vertices = cache.getVertices(vertexInput.source);
            InputU posInput = null;
            if (vertices != null)
                posInput = getInput(vertices.inputList, "POSITION");
            if (posInput == null) {
                System.out.println("Mesh " + geomName + " : primitive without positions !");
                return;
            }

            // Inputs of the vertices use the VERTEX offset
            ArrayList<InputS> inputs = new ArrayList<>();
            for (InputU input : vertices.inputList) {
                InputS vertInput = new InputS();
                vertInput.semantic = input.semantic;
                vertInput.source = input.source;
                vertInput.offset = vertexInput.offset;
                inputs.add(vertInput);
            }
            inputs.addAll(prim.inputList);

            // The first bound TEXCOORD set
            int texSet = -1;
            if (texSets != null) {
                for (int i = 0; i < texSets.length; i++) {
                    if (texSets[i] >= 0) {
                        texSet = texSets[i];
                        break;
                    }
                }
            }
            // The last NORMAL input; the TEXCOORD input of texSet, else the first one
            for (InputS input : inputs) {
                if ("NORMAL".equals(input.semantic)) {
                    normalInput = input;
                } else if ("TEXCOORD".equals(input.semantic)) {
                    if (texCoordInput == null) {
                        texCoordInput = input;
                    } else if (texSet >= 0 && input.set == texSet && texCoordInput.set != texSet) {
                        texCoordInput = input;
                    }
                }
            }

            // Packed data, each source packed once
            float[] pointData = points;
            if (pointData == null) {
                Source pointSource = cache.getSource(posInput.source);
                if (pointSource == null) {
                    System.out.println("Mesh " + geomName + " : position source not found = " + posInput.source);
                    return;
                }
                pointData = packedSources.get(pointSource);
                if (pointData == null) {
                    pointData = pack(pointSource, 3, 1);
                    packedSources.put(pointSource, pointData);
                }
            }
            float[] normalData = null;
            if (normalInput != null) {
                Source normalSource = cache.getSource(normalInput.source);
                normalData = packedSources.get(normalSource);
                // A source that isn't found counts as no normals
                if (normalSource == null) {
                    normalInput = null;
                } else if (normalData == null) {
                    normalData = packNormals(normalSource);
                    packedSources.put(normalSource, normalData);
                }
            }
            float[] texData = NO_TEXCOORD;
            if (texCoordInput != null) {
                Source texSource = cache.getSource(texCoordInput.source);
                texData = packedSources.get(texSource);
                // A source that isn't found counts as no texture coordinates
                if (texSource == null) {
                    texCoordInput = null;
                    texData = NO_TEXCOORD;
                } else if (texData == null) {
                    texData = pack(texSource, 2, 1);
                    packedSources.put(texSource, texData);
                }
            }
            if (normalInput == null)
                isNormals = false;

            // Make room for the new corners
            int[] triangles = base.indexer.getTriangles(prim);
            int cornersLength = 3 * (numCorners + triangles.length);
            if (cornersLength > corners.length)
                corners = Arrays.copyOf(corners, Math.max(cornersLength, 2 * corners.length));

            for (int corner = 0; corner < triangles.length; corner++) {
                int triCorner = corner;
                if (base.isReverse) {
                    // REVERSE_GEOMETRY: corners 0, 2, 1
                    int cornerInTri = corner % 3;
                    triCorner = corner - cornerInTri + (3 - cornerInTri) % 3;
                }
                int vertexStart = triangles[triCorner] * prim.vertexOffset;
                int cornerStart = 3 * numCorners;
                numCorners++;

                corners[cornerStart] = pointChannel.getIndex(pointData, prim.indices[vertexStart + vertexInput.offset]);
                if (normalInput != null)
                    corners[cornerStart + 1] = normalChannel.getIndex(normalData, prim.indices[vertexStart + normalInput.offset]);
                else
                    corners[cornerStart + 1] = -1;
                int texIndex = 0;
                if (texCoordInput != null)
                    texIndex = prim.indices[vertexStart + texCoordInput.offset];
                corners[cornerStart + 2] = texCoordChannel.getIndex(texData, texIndex);
            }
        }

        TriangleMesh build() {
            if (numCorners == 0)
                return null;
            float[] meshPoints = pointChannel.toArray();
            int numPoints = meshPoints.length / 3;
            // The point index of each corner
            int[] triPoints = new int[numCorners];
            for (int corner = 0; corner < numCorners; corner++)
                triPoints[corner] = corners[3 * corner];

            // The file's normals, or generated ones, or smoothing groups instead
            float[] normals = null;
            int[] smoothingGroups = null;
            if (isNormals && !base.isGenerateNormals) {
                normals = normalChannel.toArray();
            } else {
                float[] faceNormals = base.normalizer.getFaceNormals(meshPoints, triPoints);
                smoothingGroups = base.smoother.getSmoothingGroups(faceNormals, triPoints, numPoints, base.creaseAngle);
                if (base.isGenerateNormals) {
                    int[] cornerNormals = new int[numCorners];
                    normals = base.normalizer.getVertexNormals(faceNormals, triPoints, numPoints, smoothingGroups, cornerNormals);
                    for (int corner = 0; corner < numCorners; corner++)
                        corners[3 * corner + 1] = cornerNormals[corner];
                }
            }

            VertexFormat vertexFormat = VertexFormat.POINT_TEXCOORD;
            if (normals != null)
                vertexFormat = VertexFormat.POINT_NORMAL_TEXCOORD;
            TriangleMesh triaMesh = new TriangleMesh(vertexFormat);
            triaMesh.getPoints().setAll(meshPoints);
            triaMesh.getTexCoords().setAll(texCoordChannel.toArray());
            int[] faces;
            if (normals != null) {
                triaMesh.getNormals().setAll(normals);
                faces = Arrays.copyOf(corners, 3 * numCorners);
            } else {
                // point and texcoord index of each corner
                faces = new int[2 * numCorners];
                for (int corner = 0; corner < numCorners; corner++) {
                    faces[2 * corner] = corners[3 * corner];
                    faces[2 * corner + 1] = corners[3 * corner + 2];
                }
                triaMesh.getFaceSmoothingGroups().setAll(smoothingGroups);
            }
            triaMesh.getFaces().setAll(faces);
            return triaMesh;
        }
    }
}
