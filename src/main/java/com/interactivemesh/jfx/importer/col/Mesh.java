package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.shape.TriangleMesh;

final class Mesh extends AbstractElement {

    final ArrayList<AbstractIdElement> sourceVerticesElements = new ArrayList<>();
    final ArrayList<Primitive> primTriaQuadList = new ArrayList<>();
    String geomName = null;

    HashMap<String, ArrayList<TriangleMesh>> getQuadTriaGeometries(String matNameExt, HashMap<String, int[]> matInputSemanticMap) {
        return null;
    }

    Object[] getMorpGeometry(HashMap<String, int[]> matInputSemanticMap) {
        return null;
    }
}
