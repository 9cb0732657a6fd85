package com.interactivemesh.jfx.importer.col;

import static com.interactivemesh.jfx.importer.col.MeshTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.shape.MeshView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ControllerTest {

    static String morph(String id, String method, String target) {
        return "<controller id='" + id + "'><morph source='#box' method='" + method + "'><source id='" + id
            + "-t'><IDREF_array id='" + id + "-ta' count='1'>" + target + "</IDREF_array></source>"
            + source(id + "-w", 1, "0.5") + "<targets><input semantic='MORPH_TARGET' source='#" + id
            + "-t'/><input semantic='MORPH_WEIGHT' source='#" + id + "-w'/></targets></morph></controller>";
    }

    static String skin(String id, String source) {
        return "<controller id='" + id + "'><skin source='#" + source
            + "'><bind_shape_matrix>1 0 0 0 0 1 0 5 0 0 1 0 0 0 0 1</bind_shape_matrix></skin></controller>";
    }

    static final String DAE = "<COLLADA version='1.4.1'><asset><up_axis>Y_UP</up_axis></asset><library_geometries>"
        + geometry("box", POS, "", box("triangles", "", false))
        + geometry("big", "0 0 0 2 0 0 0 4 0 2 4 0 0 0 6 2 0 6 0 4 6 2 4 6", "", box("triangles", "", false))
        + geometry("off", "0 4 0 0 4 0 0 4 0 0 4 0 0 4 0 0 4 0 0 4 0 0 4 0", "", box("triangles", "", false))
        + "</library_geometries><library_controllers>" + morph("norm", "NORMALIZED", "big")
        + morph("rel", "RELATIVE", "off") + skin("skin", "box") + skin("skinOfMorph", "rel")
        + "</library_controllers></COLLADA>";

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
        }
    }

    static ArrayList<MeshView> views(String dae, String url) {
        ElementBase base = new ElementBase(new CUtils());
        COLLADA collada = new ColladaFileParser(base, CImporterImpl.Scope.MODEL)
            .parse(new ByteArrayInputStream(dae.getBytes(StandardCharsets.UTF_8)));
        ElementCache cache = new ElementCache(null);
        collada.initialize(base, cache);
        InstanceController inst = new InstanceController(url, null, null);
        inst.initialize(base, cache);
        return inst.getInstanceShape3Ds("n");
    }

    @ParameterizedTest
    @CsvSource({"norm, 1.5, -3, -4.5, 0", "rel, 1, -4, -3, -2", "skin, 1, -7, -3, -5", "skinOfMorph, 1, -9, -3, -7"})
    void morphMethodsAndBindShapeMovePoints(String controller, double maxX, double minY, double minZ, double maxY) {
        ArrayList<MeshView> views = views(DAE, "#" + controller);
        assertEquals(1, views.size());
        Bounds b = views.get(0).getBoundsInLocal();
        assertArrayEquals(new double[] {0, minY, minZ, maxX, maxY},
            new double[] {b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), b.getMaxY()}, 1e-6);
        assertEquals(0, b.getMaxZ(), 1e-6);
    }
}
