/*
 * Checks that C14ModelImporter turns a COLLADA scene into a JavaFX node tree. Dae helpers write a
 * document into a temporary folder, the importer reads it, and the assertions inspect the root
 * array, the map of named nodes, the parent and child links, and scene positions after the node
 * transforms and the up-axis turn. The JavaFX toolkit is started once before all tests. Further
 * cases cover instancing of library nodes, which needs fresh copies, and nodes and geometry taken
 * from a second referenced file.
 */
package com.interactivemesh.jfx.importer.col;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.interactivemesh.jfx.importer.FilePath;

import java.nio.file.Path;
import java.util.Map;

import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SceneGraphTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void toolkit() {
        Dae.startToolkit();
    }

    /**
     * Each test gets its own temporary dir, so writing every document as scene.dae there cannot
     * clash with another test.
     */
    private C14ModelImporter read(String upAxis, String body) throws Exception {
        C14ModelImporter importer = new C14ModelImporter();
        importer.read(Dae.write(dir, "scene.dae", Dae.doc(upAxis, body)));
        return importer;
    }

    private static void assertPoint(double x, double y, double z, Point3D p) {
        // Compares by distance with a 1e-6 tolerance, so rounding in the 90 degree rotation's sine
        // and cosine does not fail an exact equality check.
        assertEquals(0, new Point3D(x, y, z).distance(p), 1e-6, "point " + p);
    }

    @Test
    void buildsNodeTreeWithTransformsInDocumentOrder() throws Exception {
        C14ModelImporter importer = read("Y_UP", Dae.scene("<node id=\"A\"><translate>1 2 3</translate>"
                + "<node name=\"B\"><rotate>0 0 1 90</rotate>"
                + "<node id=\"C\"><scale>2 2 2</scale><matrix>1 0 0 1 0 1 0 0 0 0 1 0 0 0 0 1</matrix></node>"
                + "</node></node>"));
        // Only A sits directly under the visual scene, so it is the single root; B has no id, yet
        // its name serves both as its map key and as its Group id.
        Node[] nodes = importer.getImport();
        assertEquals(1, nodes.length);
        Map<String, Node> named = importer.getNamedNodes();
        assertEquals(3, named.size());
        Group b = (Group) named.get("B");
        assertEquals("B", b.getId());
        // C must be B's direct child. The scene point asserted next is the COLLADA result (1,6,3)
        // with Y and Z negated, because Y_UP is turned so that up points to JavaFX's -Y.
        assertTrue(b.getChildren().contains(named.get("C")));
        // COLLADA (1,0,0) in C: matrix (2,0,0), scale (4,0,0), rotate (0,4,0), translate (1,6,3).
        assertPoint(1, -6, -3, named.get("C").localToScene(1, 0, 0));
        // After clear, both getters give null, not empty results.
        importer.clear();
        assertNull(importer.getImport());
        assertNull(importer.getNamedNodes());
    }

    @Test
    void turnsUpAxisToMinusY() throws Exception {
        String node = "<node id=\"N\"><translate>%s</translate></node>";
        // Z_UP maps (x,y,z) to (x,-z,y), so translate (1,2,3) lands at (1,-3,2).
        C14ModelImporter zUp = read("Z_UP", Dae.scene(String.format(node, "1 2 3")));
        assertPoint(1, -3, 2, zUp.getNamedNodes().get("N").localToScene(0, 0, 0));
        // X_UP maps (x,y,z) to (-y,-x,-z), so translate (3,1,2) lands at (-1,-3,-2).
        C14ModelImporter xUp = read("X_UP", Dae.scene(String.format(node, "3 1 2")));
        assertPoint(-1, -3, -2, xUp.getNamedNodes().get("N").localToScene(0, 0, 0));
    }

    @Test
    void instancesLibraryNodesAndCopies() throws Exception {
        C14ModelImporter importer = read("Y_UP", "<library_nodes>"
                + "<node id=\"L\"><translate>1 2 3</translate><rotate>0 0 1 90</rotate><node id=\"Leaf\"/></node>"
                + "<node id=\"P\"><instance_node url=\"#L\"/></node></library_nodes>"
                + Dae.scene("<node id=\"S1\"><instance_node url=\"#L\"/></node>"
                + "<node id=\"S2\"><instance_node url=\"#L\"/><instance_node url=\"#P\"/><instance_node url=\"#P\"/></node>"));
        Map<String, Node> named = importer.getNamedNodes();
        Group s2 = (Group) named.get("S2");
        assertEquals(3, s2.getChildren().size());
        // Children 1 and 2 of S2 are the two P instances, and child 0 of each is its L instance; a
        // JavaFX node has only one parent, so the second must be a distinct copy.
        Group first = (Group) ((Group) s2.getChildren().get(1)).getChildren().get(0);
        Group copy = (Group) ((Group) s2.getChildren().get(2)).getChildren().get(0);
        assertNotSame(first, copy);
        assertEquals("L", copy.getId());
        assertEquals(1, copy.getChildren().size());
        // Each L instance maps its origin to translate (1,2,3) flipped to (1,-2,-3); (1,0,0)
        // rotates 90 degrees about Z to (0,1,0), plus the translate gives (1,3,3), flipped to
        // (1,-3,-3).
        for (Node l : new Node[] {((Group) named.get("S1")).getChildren().get(0), s2.getChildren().get(0), first, copy}) {
            assertPoint(1, -2, -3, l.localToParent(0, 0, 0));
            assertPoint(1, -3, -3, l.localToParent(1, 0, 0));
        }
        // Four L and four Leaf, each under its own name.
        assertEquals(4, named.keySet().stream().filter(name -> name.matches("L(_\\d+)?")).count(), named.keySet().toString());
        assertEquals(4, named.keySet().stream().filter(name -> name.matches("Leaf(_\\d+)?")).count());
    }

    @Test
    void readsNodesAndGeometryOfReferencedFilesWithBoundMaterial() throws Exception {
        // The box's triangles name the material symbol sym, which the instance_geometry in the
        // main file binds to material mat.
        String prim = MeshTest.box("triangles", "", false).replace("<triangles ", "<triangles material='sym' ");
        Dae.write(dir, "sub/other.dae", Dae.doc("Y_UP", "<library_geometries>" + MeshTest.geometry("g", MeshTest.POS, "", prim)
                + "</library_geometries><library_nodes><node id=\"R\"><translate>0 1 0</translate></node></library_nodes>"));
        C14ModelImporter importer = read("Y_UP", "<library_effects><effect id=\"fx\"><profile_COMMON><technique sid=\"t\">"
                + "<lambert><diffuse><color>0.2 0.4 0.6 1</color></diffuse></lambert></technique></profile_COMMON></effect>"
                + "</library_effects><library_materials><material id=\"mat\" name=\"Blue\"><instance_effect url=\"#fx\"/>"
                + "</material></library_materials>" + Dae.scene("<node id=\"N\"><instance_node url=\"sub/other.dae#R\"/>"
                + "<instance_geometry url=\"./sub/other.dae#g\"><bind_material><technique_common>"
                + "<instance_material symbol=\"sym\" target=\"#mat\"/></technique_common></bind_material></instance_geometry></node>"));
        FilePath[] files = importer.getColladaFilePaths();
        // Both URLs, with and without the leading "./", name the same file, so it is listed once,
        // with the path shown without "./".
        assertEquals(1, files.length);
        assertEquals("sub/other.dae", files[0].getPath());
        assertEquals(dir.resolve("sub/other.dae").toUri().getPath(), files[0].getUrl().getPath());
        Group n = (Group) importer.getNamedNodes().get("N");
        // The mesh is child 0 and R's instance child 1, although instance_node comes first in the
        // document; R's translate (0,1,0) lands at (0,-1,0).
        assertPoint(0, -1, 0, n.getChildren().get(1).localToScene(0, 0, 0));
        MeshView box = (MeshView) n.getChildren().get(0);
        // The diffuse color comes from effect fx through sym, mat and the lambert, and the same
        // PhongMaterial is kept under the material's name Blue.
        assertEquals(Color.color(0.2, 0.4, 0.6), ((PhongMaterial) box.getMaterial()).getDiffuseColor());
        assertEquals(importer.getNamedMaterials().get("Blue"), box.getMaterial());
        Bounds bounds = box.getBoundsInParent();
        // These bounds mean the box spans x 0..1, y 0..2 and z 0..3 in COLLADA before Y and Z are
        // negated.
        assertPoint(0, -2, -3, new Point3D(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ()));
        assertPoint(1, 0, 0, new Point3D(bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ()));
    }
}
