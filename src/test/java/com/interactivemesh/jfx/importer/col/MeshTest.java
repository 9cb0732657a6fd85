/*
 * Builds COLLADA documents around a 1 x 2 x 3 box and checks the TriangleMesh the importer makes
 * from them. The checks cover texture coordinates, every primitive kind, smoothing groups from the
 * crease angle, generated and file normals, and reversed winding. The static builders compose the
 * XML text, read writes and imports it with a crease angle and options, and point, cross and
 * outwards measure the resulting faces. Face indices go through faceSize, since a face holds six
 * ints without normals and nine with them.
 */
package com.interactivemesh.jfx.importer.col;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.shape.VertexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class MeshTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void toolkit() {
        Dae.startToolkit();
    }

    // A 1 x 2 x 3 box: point i is (i & 1, 2 * (i >> 1 & 1), 3 * (i >> 2 & 1)), sides wound outwards
    static final String POS = "0 0 0 1 0 0 0 2 0 1 2 0 0 0 3 1 0 3 0 2 3 1 2 3";
    /**
     * Each side lists its corners in outward winding: {0, 2, 3, 1} is the z = 0 side, and (0,2,0)
     * x (1,2,0) = (0,0,-2) points out along -z.
     */
    static final int[][] SIDES = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
    /**
     * One normal per side in SIDES order, so side s uses normal index s.
     */
    static final String SIDE_NORMALS = "0 0 -1 0 0 1 0 -1 0 0 1 0 -1 0 0 1 0 0";

    /**
     * The accessor count is floats divided by stride: 24 floats at stride 3 give 8 points. The
     * float array's id is the source id plus -a.
     */
    static String source(String id, int stride, String floats) {
        int n = floats.split(" ").length;
        return "<source id='" + id + "'><float_array id='" + id + "-a' count='" + n + "'>" + floats
            + "</float_array><technique_common><accessor source='#" + id + "-a' count='" + n / stride
            + "' stride='" + stride + "'/></technique_common></source>";
    }

    /**
     * The VERTEX input's '#v' is rewritten to this geometry's vertices id, such as '#box-v', so
     * one primitive text can serve several geometries.
     */
    static String geometry(String id, String points, String sources, String prim) {
        return "<geometry id='" + id + "'><mesh>" + source(id + "-p", 3, points) + sources + "<vertices id='" + id
            + "-v'><input semantic='POSITION' source='#" + id + "-p'/></vertices>" + prim.replace("#v'", "#" + id + "-v'")
            + "</mesh></geometry>";
    }

    static String dae(String sources, String prim) {
        return Dae.doc("Y_UP", "<library_geometries>" + geometry("box", POS, sources, prim) + "</library_geometries>"
            + Dae.scene("<node id='n'><instance_geometry url='#box'/></node>"));
    }

    /**
     * The box's sides as one primitive of the kind, its VERTEX input first; with normals each
     * vertex adds its side's normal index.
     */
    static String box(String kind, String inputs, boolean isNormals) {
        StringBuilder ps = new StringBuilder();
        // Triangles and polylist put every index in one p; polygons, tristrips and trifans get one
        // p per side.
        boolean isOneP = kind.equals("triangles") || kind.equals("polylist");
        for (int s = 0; s < 6; s++) {
            int[] q = SIDES[s];
            // Triangles split a quad into (q0, q1, q2) and (q0, q2, q3). A strip orders it q0, q1,
            // q3, q2, whose two triples with alternating winding give the same pair. Fans and
            // polygons use the quad as it is.
            int[] vs = kind.equals("triangles") ? new int[] {q[0], q[1], q[2], q[0], q[2], q[3]}
                : kind.equals("tristrips") ? new int[] {q[0], q[1], q[3], q[2]} : q;
            StringBuilder p = new StringBuilder();
            for (int v : vs)
                p.append(v).append(isNormals ? " " + s + " " : " ");
            ps.append(isOneP ? p : "<p>" + p + "</p>");
        }
        // Count is 12 for triangles and 6 otherwise, one per side; only polylist needs vcount to
        // split its single p into quads.
        return "<" + kind + " count='" + (kind.equals("triangles") ? 12 : 6) + "'><input semantic='VERTEX' source='#v' offset='0'/>" + inputs
            + (kind.equals("polylist") ? "<vcount>4 4 4 4 4 4</vcount>" : "")
            + (isOneP ? "<p>" + ps + "</p>" : ps) + "</" + kind + ">";
    }

    /** The top nodes of the imported file. */
    static Node[] read(Path dir, String dae, double creaseAngle, ColImportOption... options) throws Exception {
        C14ModelImporter importer = new C14ModelImporter();
        importer.setCreaseAngle(creaseAngle);
        if (options.length > 0)
            importer.setOptions(options);
        importer.read(Dae.write(dir, "m.dae", dae));
        return importer.getImport();
    }

    /** The meshes of the MeshViews in the one top node. */
    List<TriangleMesh> meshes(String dae, double creaseAngle, ColImportOption... options) throws Exception {
        List<TriangleMesh> list = new ArrayList<>();
        for (Node node : ((Group) read(dir, dae, creaseAngle, options)[0]).getChildren())
            list.add((TriangleMesh) ((MeshView) node).getMesh());
        return list;
    }

    static int faceSize(TriangleMesh m) {
        // Six ints per face (point, texcoord per corner) without normals, nine with normals.
        return m.getVertexFormat() == VertexFormat.POINT_NORMAL_TEXCOORD ? 9 : 6;
    }

    static float[] point(TriangleMesh m, int f, int corner) {
        // corner * faceSize / 3 is the corner's offset in the face, 0, 2, 4 with six ints or 0, 3,
        // 6 with nine. The point index comes first, times 3 for its floats.
        int p = 3 * m.getFaces().get(f * faceSize(m) + corner * faceSize(m) / 3);
        return new float[] {m.getPoints().get(p), m.getPoints().get(p + 1), m.getPoints().get(p + 2)};
    }

    static double[] cross(TriangleMesh m, int f) {
        float[] a = point(m, f, 0), b = point(m, f, 1), c = point(m, f, 2);
        double[] u = {b[0] - a[0], b[1] - a[1], b[2] - a[2]}, v = {c[0] - a[0], c[1] - a[1], c[2] - a[2]};
        // (b - a) x (c - a) follows the right-hand winding, and its length is twice the triangle's
        // area.
        return new double[] {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
    }

    /** +1 if the face's winding points away from the box's centre (0.5, -1, -1.5), -1 if towards it. */
    static int outwards(TriangleMesh m, int f) {
        // Dots the winding normal with the vector from the imported box's centre to the face's
        // centroid; the sign tells whether the winding faces away.
        double[] n = cross(m, f);
        double d = 0;
        for (int i = 0; i < 3; i++)
            d += n[i] * ((point(m, f, 0)[i] + point(m, f, 1)[i] + point(m, f, 2)[i]) / 3 - new double[] {0.5, -1, -1.5}[i]);
        return (int) Math.signum(d);
    }

    @Test
    void boxWithTexCoords() throws Exception {
        // Stride 3 with a third value of 9; the mesh holds two floats per texcoord, so only the
        // first two are checked.
        String uv = source("uv", 3, "0 0 9 1 0 9 0 1 9 1 1 9 0 0 9 1 0 9 0 1 9 1 1 9");
        Node[] nodes = read(dir, dae(uv, box("polylist", "<input semantic='TEXCOORD' source='#uv' offset='0' set='0'/>", false)), 45);
        assertEquals(1, nodes.length);
        List<Node> views = ((Group) nodes[0]).getChildren();
        assertEquals(1, views.size());
        Bounds b = nodes[0].getBoundsInParent();
        // The import negates y and z, so the box spans x 0 to 1, y -2 to 0 and z -3 to 0.
        assertArrayEquals(new double[] {0, -2, -3, 1, 0, 0},
            new double[] {b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY(), b.getMaxZ()});
        TriangleMesh m = (TriangleMesh) ((MeshView) views.get(0)).getMesh();
        assertEquals(12, m.getFaces().size() / faceSize(m));
        for (int f = 0; f < 12; f++) {
            for (int c = 0; c < 3; c++) {
                // Without normals the texcoord index is the second int of each corner.
                int t = 2 * m.getFaces().get(6 * f + 2 * c + 1);
                assertEquals(point(m, f, c)[0], m.getTexCoords().get(t));
                // v is expected flipped. Point 2 has file uv (0, 1) and imported y -2, and 1 +
                // (-2) / 2 = 0 = 1 - 1.
                assertEquals(1 + point(m, f, c)[1] / 2, m.getTexCoords().get(t + 1));
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"triangles", "polylist", "polygons", "tristrips", "trifans"})
    void everyPrimitiveKindGivesTheBoxsTriangles(String kind) throws Exception {
        TriangleMesh m = meshes(dae("", box(kind, "", false)), 45).get(0);
        assertEquals(12, m.getFaces().size() / faceSize(m));
        double area = 0;
        for (int f = 0; f < 12; f++) {
            assertEquals(1, outwards(m, f), "face " + f);
            double[] n = cross(m, f);
            area += Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]) / 2;
        }
        // The surface is 2 * (1*2 + 1*3 + 2*3) = 22; each cross length is twice its triangle's
        // area, hence the halving.
        assertEquals(22, area, 1e-6);
        // With no TEXCOORD input the mesh gets a single (0, 0) texcoord.
        assertArrayEquals(new float[] {0, 0}, m.getTexCoords().toArray(null));
    }

    @Test
    void creaseAngleSplitsSmoothingGroupsAndGeneratedNormals() throws Exception {
        String dae = dae("", box("polylist", "", false));
        TriangleMesh m = meshes(dae, 45).get(0);
        HashSet<Integer> groups = new HashSet<>();
        for (int f = 0; f < 12; f++) {
            int g = m.getFaceSmoothingGroups().get(f);
            // Each face carries exactly one smoothing-group bit.
            assertEquals(1, Integer.bitCount(g));
            groups.add(g);
            // the two triangles of a side share its group
            assertEquals(g, m.getFaceSmoothingGroups().get(f ^ 1));
        }
        // Sides meet at 90 degrees, above 45, so each of the six sides gets its own group.
        assertEquals(6, groups.size());
        // At 100 degrees every edge is within the crease angle, so all faces share one nonzero
        // group.
        m = meshes(dae, 100).get(0);
        for (int f = 0; f < 12; f++)
            assertEquals(m.getFaceSmoothingGroups().get(0), m.getFaceSmoothingGroups().get(f));
        assertNotEquals(0, m.getFaceSmoothingGroups().get(0));

        // Generated normals: one per corner of a side at 45 degrees, one per box corner at 100
        m = meshes(dae, 45, ColImportOption.GENERATE_NORMALS).get(0);
        assertEquals(24, m.getNormals().size() / 3);
        for (int i = 0; i < m.getNormals().size(); i++)
            assertEquals(0, Math.abs(m.getNormals().get(i)) % 1f);
        m = meshes(dae, 100, ColImportOption.GENERATE_NORMALS).get(0);
        assertEquals(8, m.getNormals().size() / 3);
        for (int i = 0; i < m.getNormals().size(); i++)
            assertTrue(Math.abs(m.getNormals().get(i)) > 0.1f);
    }

    @ParameterizedTest
    @CsvSource({"true, , 1, 6", "true, REVERSE_GEOMETRY, -1, 6", "false, REVERSE_GEOMETRY, -1, 0",
        "true, GENERATE_NORMALS, 1, 24", "true, GENERATE_NORMALS REVERSE_GEOMETRY, -1, 24"})
    void normalsAndReverseFollowTheOptions(boolean isFileNormals, String options, int side, int numNormals) throws Exception {
        // An empty options cell arrives as null and gives no options, so read leaves the defaults.
        ColImportOption[] opts = options == null ? new ColImportOption[0]
            : Arrays.stream(options.split(" ")).map(ColImportOption::valueOf).toArray(ColImportOption[]::new);
        String inputs = (isFileNormals ? "<input semantic='NORMAL' source='#n' offset='1'/>" : "");
        TriangleMesh m = meshes(dae(source("n", 3, SIDE_NORMALS), box("triangles", inputs, isFileNormals)), 45, opts).get(0);
        assertEquals(numNormals, m.getNormals().size() / 3);
        for (int f = 0; f < 12; f++) {
            assertEquals(side, outwards(m, f));
            // The numNormals guard skips the normal check when the mesh has none.
            for (int c = 0; numNormals > 0 && c < 3; c++) {
                // each normal points the way of its face's winding
                int n = 3 * m.getFaces().get(9 * f + 3 * c + 1);
                double[] w = cross(m, f);
                double dot = w[0] * m.getNormals().get(n) + w[1] * m.getNormals().get(n + 1) + w[2] * m.getNormals().get(n + 2);
                // The dot of w with the normal equals the length of w only when the normal is unit
                // length and points along w, so reversed faces must have reversed normals.
                assertEquals(Math.sqrt(w[0] * w[0] + w[1] * w[1] + w[2] * w[2]), dot, 1e-5);
            }
        }
    }
}
