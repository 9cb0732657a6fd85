/*
 * Tests morph and skin controllers instanced in a scene. The shared libraries hold the 1 x 2 x 3
 * box from MeshTest with material symbol mat, a box of twice that size, and a geometry whose eight
 * points all sit at (0, 4, 0). They also hold a morph of each method from the box toward one of
 * those, and skins whose bind shape moves y by 5, one over the box and one over a morph. Builders
 * come from MeshTest through the static import.
 */
package com.interactivemesh.jfx.importer.col;

import static com.interactivemesh.jfx.importer.col.MeshTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ControllerTest {

    /**
     * Morphs #box toward a single target with weight 0.5; the IDREF_array names the target
     * geometry, and the MORPH_TARGET and MORPH_WEIGHT inputs tie the two sources together.
     */
    static String morph(String id, String method, String target) {
        return "<controller id='" + id + "'><morph source='#box' method='" + method + "'><source id='" + id
            + "-t'><IDREF_array id='" + id + "-ta' count='1'>" + target + "</IDREF_array></source>"
            + source(id + "-w", 1, "0.5") + "<targets><input semantic='MORPH_TARGET' source='#" + id
            + "-t'/><input semantic='MORPH_WEIGHT' source='#" + id + "-w'/></targets></morph></controller>";
    }

    /**
     * The bind shape matrix is row-major, so its only entry off the identity, the 5 closing the
     * second row, moves points by +5 in y. The skin has no joints.
     */
    static String skin(String id, String source) {
        return "<controller id='" + id + "'><skin source='#" + source
            + "'><bind_shape_matrix>1 0 0 0 0 1 0 5 0 0 1 0 0 0 0 1</bind_shape_matrix></skin></controller>";
    }

    /**
     * The box's triangles carry symbol mat, which each instance binds to material red; the other
     * two geometries serve only as morph targets.
     */
    static final String LIBS = "<library_materials><material id='red'/></library_materials><library_geometries>"
        + geometry("box", POS, "", box("triangles", "", false).replace("<triangles ", "<triangles material='mat' "))
        + geometry("big", "0 0 0 2 0 0 0 4 0 2 4 0 0 0 6 2 0 6 0 4 6 2 4 6", "", box("triangles", "", false))
        + geometry("off", "0 4 0 0 4 0 0 4 0 0 4 0 0 4 0 0 4 0 0 4 0 0 4 0", "", box("triangles", "", false))
        + "</library_geometries><library_controllers>" + morph("norm", "NORMALIZED", "big")
        + morph("rel", "RELATIVE", "off") + skin("skin", "box") + skin("skinOfMorph", "rel")
        + "</library_controllers>";

    @TempDir
    Path dir;

    @BeforeAll
    static void toolkit() {
        Dae.startToolkit();
    }

    static String dae(String controller) {
        return Dae.doc("Y_UP", LIBS + Dae.scene("<node id='n'><instance_controller url='#" + controller + "'><bind_material>"
            + "<technique_common><instance_material symbol='mat' target='#red'/></technique_common></bind_material>"
            + "</instance_controller></node>"));
    }

    @Test
    void skinnedBoxKeepsItsBoundMaterial() throws Exception {
        C14ModelImporter importer = new C14ModelImporter();
        importer.read(Dae.write(dir, "c.dae", dae("skin")));
        // The skin yields one MeshView whose material is the one the importer registered as red,
        // so the binding of mat survives the controller.
        Group node = (Group) importer.getImport()[0];
        assertEquals(1, node.getChildren().size());
        assertSame(importer.getNamedMaterials().get("red"), ((MeshView) node.getChildren().get(0)).getMaterial());
        // The box's y runs 0 to 2, and the bind shape adds 5, giving 5 to 7. The import negates y,
        // so the lowest bound is -7.
        assertEquals(-7, node.getBoundsInParent().getMinY(), 1e-6);
    }

    @Test
    void turningBindShapeTurnsTheFilesNormals() throws Exception {
        // This bind shape turns 90 degrees about x: rows (1 0 0), (0 0 -1), (0 1 0) send (x, y, z)
        // to (x, -z, y).
        String libs = "<library_geometries>" + geometry("nbox", POS, source("n", 3, SIDE_NORMALS),
            box("triangles", "<input semantic='NORMAL' source='#n' offset='1'/>", true)) + "</library_geometries><library_controllers>"
            + "<controller id='turn'><skin source='#nbox'><bind_shape_matrix>1 0 0 0 0 0 -1 0 0 1 0 0 0 0 0 1</bind_shape_matrix>"
            + "</skin></controller></library_controllers>";
        Group node = (Group) read(dir, Dae.doc("Y_UP", libs + Dae.scene("<node id='n'><instance_controller url='#turn'/></node>")), 45)[0];
        TriangleMesh m = (TriangleMesh) ((MeshView) node.getChildren().get(0)).getMesh();
        for (int f = 0; f < 12; f++) {
            // the box's faces are wound outwards, and a rotation keeps that
            double[] w = cross(m, f);
            Point3D outwards = new Point3D(w[0], w[1], w[2]).normalize();
            for (int c = 0; c < 3; c++) {
                // With normals a face holds nine ints, point, normal and texcoord index for each
                // corner, so +1 picks the normal index.
                int n = 3 * m.getFaces().get(9 * f + 3 * c + 1);
                Point3D normal = new Point3D(m.getNormals().get(n), m.getNormals().get(n + 1), m.getNormals().get(n + 2));
                // Each turned file normal must equal its face's unit winding normal, so normals
                // are rotated along with the points.
                assertEquals(0, outwards.distance(normal), 1e-5);
            }
        }
    }

    @ParameterizedTest
    @CsvSource({"norm, 1.5, -3, -4.5, 0", "rel, 1, -4, -3, -2", "skin, 1, -7, -3, -5", "skinOfMorph, 1, -9, -3, -7"})
    void morphMethodsAndBindShapeMovePoints(String controller, double maxX, double minY, double minZ, double maxY) throws Exception {
        Bounds b = read(dir, dae(controller), 45)[0].getBoundsInParent();
        assertArrayEquals(new double[] {0, minY, minZ, maxX, maxY},
            new double[] {b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY()}, 1e-6);
        // Every case keeps z starting at 0 in the file, so after negation the largest z is 0.
        assertEquals(0, b.getMaxZ(), 1e-6);
    }
}
