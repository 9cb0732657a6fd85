/*
 * Checks how the cameras and lights of a COLLADA file become JavaFX viewpoints and lights. One
 * Y_UP document holds a perspective camera, an orthographic camera and a camera with only a
 * foreign profile, plus ambient, directional, point and spot lights, each instanced in a scene
 * node. read writes that document to the temporary folder and imports it with the given options.
 * The lights helpers collect lights from the imported tree in child order. Expected positions show
 * the import negating y and z, so a node translated by (1, 2, 3) ends up at (1, -2, -3).
 */
package com.interactivemesh.jfx.importer.col;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.interactivemesh.jfx.importer.Viewpoint;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point3D;
import javafx.scene.AmbientLight;
import javafx.scene.DirectionalLight;
import javafx.scene.Group;
import javafx.scene.LightBase;
import javafx.scene.Node;
import javafx.scene.ParallelCamera;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.SpotLight;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraLightTest {

    @TempDir
    Path dir;

    /**
     * The odd camera has no technique_common, only a technique of profile OTHER, and its node
     * places it with lookat: eye (10, 2, 0), point of interest (0, 2, 0), up (0, 1, 0).
     */
    private static final String DAE = Dae.doc("Y_UP", "<library_cameras>"
            + "<camera id=\"persp\" name=\"Eye\"><optics><technique_common><perspective>"
            + "<yfov>40</yfov><aspect_ratio>1.5</aspect_ratio><znear>0.1</znear><zfar>500</zfar>"
            + "</perspective></technique_common></optics></camera>"
            + "<camera id=\"ortho\"><optics><technique_common><orthographic><xmag>2</xmag><ymag>2</ymag>"
            + "<znear>1</znear><zfar>50</zfar></orthographic></technique_common></optics></camera>"
            + "<camera id=\"odd\"><optics><technique profile=\"OTHER\"/></optics></camera>"
            + "</library_cameras><library_lights>"
            + "<light id=\"amb\"><technique_common><ambient><color>0.2 0.2 0.2</color></ambient></technique_common></light>"
            + "<light id=\"dir\"><technique_common><directional><color>1 0 0</color></directional></technique_common></light>"
            + "<light id=\"pt\"><technique_common><point><color>0 1 0</color><constant_attenuation>1</constant_attenuation>"
            + "<linear_attenuation>0.5</linear_attenuation><quadratic_attenuation>0.25</quadratic_attenuation></point></technique_common></light>"
            + "<light id=\"spot\"><technique_common><spot><color>0 0 1</color><falloff_angle>60</falloff_angle>"
            + "<falloff_exponent>2</falloff_exponent></spot></technique_common></light></library_lights>"
            + Dae.scene("<node id=\"CamNode\"><translate>1 2 3</translate><instance_camera url=\"#persp\"/></node>"
            + "<node id=\"OrthoNode\"><instance_camera url=\"#ortho\"/></node>"
            + "<node id=\"Look\"><lookat>10 2 0  0 2 0  0 1 0</lookat><instance_camera url=\"#odd\"/></node>"
            + "<node id=\"Lights\"><instance_light url=\"#amb\"/><instance_light url=\"#dir\"/>"
            + "<instance_light url=\"#pt\"/><instance_light url=\"#spot\"/></node>"));

    /**
     * Cameras and lights are JavaFX nodes, so the platform is started once; Dae.startToolkit
     * accepts an earlier start by another test class.
     */
    @BeforeAll
    static void toolkit() {
        Dae.startToolkit();
    }

    /**
     * Each call rewrites cameras.dae, so a test can later read the same path again with other
     * options.
     */
    private C14ModelImporter read(ColImportOption... options) throws Exception {
        C14ModelImporter importer = new C14ModelImporter();
        importer.setOptions(options);
        importer.read(Dae.write(dir, "cameras.dae", DAE));
        return importer;
    }

    /**
     * Depth-first through Group children only, in child order, so lights in one node come out in
     * the order of their instance_light elements.
     */
    private static List<LightBase> lights(Node node) {
        List<LightBase> lights = new ArrayList<>();
        if (node instanceof LightBase) {
            lights.add((LightBase) node);
        } else if (node instanceof Group) {
            for (Node child : ((Group) node).getChildren()) {
                lights.addAll(lights(child));
            }
        }
        return lights;
    }

    /**
     * Collects over all top nodes in array order.
     */
    private static List<LightBase> lights(Node[] nodes) {
        List<LightBase> lights = new ArrayList<>();
        for (Node node : nodes) {
            lights.addAll(lights(node));
        }
        return lights;
    }

    @Test
    void camerasBecomeViewpointsAtTheirNodes() throws Exception {
        // With NONE cameras are imported, so all three become viewpoints in node order. A named
        // camera takes its name, while one without a name is expected under its id, as "ortho"
        // shows.
        Viewpoint[] viewpoints = read(ColImportOption.NONE).getViewpoints();
        assertEquals(3, viewpoints.length);
        assertEquals("Eye", viewpoints[0].getName());
        PerspectiveCamera perspective = assertInstanceOf(PerspectiveCamera.class, viewpoints[0].getCamera());
        // yfov 40 becomes a vertical field of view of 40 degrees, and znear and zfar become the
        // clip planes.
        assertEquals(40, perspective.getFieldOfView(), 1e-6);
        assertTrue(perspective.isVerticalFieldOfView());
        assertEquals(0.1, perspective.getNearClip(), 1e-6);
        assertEquals(500, perspective.getFarClip(), 1e-6);
        // The camera origin in scene coordinates is the node's translate (1, 2, 3) with y and z
        // negated.
        assertEquals(0, new Point3D(1, -2, -3).distance(perspective.localToScene(0, 0, 0)), 1e-6);
        assertEquals("ortho", viewpoints[1].getName());
        assertInstanceOf(ParallelCamera.class, viewpoints[1].getCamera());
        // The orthographic camera keeps its zfar of 50 as the far clip.
        assertEquals(50, viewpoints[1].getCamera().getFarClip(), 1e-6);
        // The lookat camera stands at its eye and looks at the point of interest; without optics
        // it keeps JavaFX's field of view
        PerspectiveCamera look = (PerspectiveCamera) viewpoints[2].getCamera();
        // The eye (10, 2, 0) maps to (10, -2, 0). One unit along the camera's local z, its view
        // axis, must land at (9, -2, 0), one step toward the interest point, which maps to (0, -2,
        // 0).
        assertEquals(0, new Point3D(10, -2, 0).distance(look.localToScene(0, 0, 0)), 1e-6);
        assertEquals(0, new Point3D(9, -2, 0).distance(look.localToScene(0, 0, 1)), 1e-6);
        assertEquals(30, look.getFieldOfView(), 1e-6);
    }

    @Test
    void lightsOfEachType() throws Exception {
        // All four lights sit in one node, so their indices follow the instance_light order:
        // ambient, directional, point, spot.
        List<LightBase> lights = lights(read(ColImportOption.NONE).getImport());
        assertEquals(4, lights.size());
        assertInstanceOf(AmbientLight.class, lights.get(0));
        assertEquals(Color.color(0.2, 0.2, 0.2), lights.get(0).getColor());
        assertInstanceOf(DirectionalLight.class, lights.get(1));
        assertEquals(Color.RED, lights.get(1).getColor());
        PointLight point = assertInstanceOf(PointLight.class, lights.get(2));
        // The color 0 1 0 is LIME in JavaFX, whose GREEN is only half intensity.
        assertEquals(Color.LIME, point.getColor());
        assertEquals(0.5, point.getLinearAttenuation(), 1e-6);
        // Linear and quadratic attenuation carry over unchanged.
        assertEquals(0.25, point.getQuadraticAttenuation(), 1e-6);
        SpotLight spot = assertInstanceOf(SpotLight.class, lights.get(3));
        assertEquals(Color.BLUE, spot.getColor());
        // The test expects the file's falloff_angle of 60 to become an outer angle of 30, half of
        // it, and falloff_exponent 2 to become the falloff.
        assertEquals(30, spot.getOuterAngle(), 1e-6);
        assertEquals(2, spot.getFalloff(), 1e-6);
    }

    @Test
    void optionsLeaveCamerasAndLightsOut() throws Exception {
        // Ignoring cameras leaves getViewpoints null rather than an empty array, and ignoring
        // lights leaves none in the tree.
        C14ModelImporter importer = read(ColImportOption.IGNORE_CAMERAS, ColImportOption.IGNORE_LIGHTS);
        assertNull(importer.getViewpoints());
        assertTrue(lights(importer.getImport()).isEmpty());
        // Options set before a later read apply to it, so the same importer then brings back all
        // three viewpoints and four lights.
        importer.setOptions(ColImportOption.NONE);
        importer.read(dir.resolve("cameras.dae").toFile());
        assertEquals(3, importer.getViewpoints().length);
        assertEquals(4, lights(importer.getImport()).size());
    }
}
