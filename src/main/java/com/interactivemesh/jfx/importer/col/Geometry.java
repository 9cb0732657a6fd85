/*
 * Holds one parsed geometry element. On initialize it registers itself in the element cache under
 * its id and settles on a unique name. It is tagged as a mesh only when mesh data is present.
 * Instance elements then ask it for per-instance names and for triangle meshes, which it forwards
 * to its Mesh; without a mesh those requests yield null.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.shape.TriangleMesh;

/**
 * id - Unique hierarchical identifier (required)
 * name - A text string value (optional)
 */
final class Geometry extends AbstractIdElement {

    enum GeomType {CONVEXMESH, MESH, SPLINE}

    String name = null;
    private GeomType geomType = null;

    // When multiple instances of the same geometry have no name of their own,
    // the second instance is named like meshName-1, the third meshName-2 and so on.
    private int instanceGeomNameExt = 0;

    Asset asset = null;

    Mesh mesh = null;

    Geometry() {
        super();
    }

    @Override
    void initialize(ElementBase base, ElementCache cache) {

        super.initialize(base, cache);

        if (id != null) {
            cache.putGeometry(id, this);
        }

        // A missing or empty name takes the id, or the literal "Geometry" when there is no id
        // either. The chosen value then still passes through createUniqueName.
        if (name == null || name.length() < 1) {
            if (id != null && id.length() > 0)
                name = id;
            else
                name = "Geometry";
        }
        name = base.createUniqueName(name);

        if (asset != null) {
            asset.initialize(base, cache);
        }

        // Only this branch sets geomType. Without a mesh it stays null, and InstanceGeometry then
        // builds no shapes for this geometry.
        if (mesh != null) {
            geomType = GeomType.MESH;
            mesh.initialize(base, cache);
            // The mesh is given the name after it has already been made unique, not the raw
            // attribute.
            mesh.geomName = name;
        } else
            System.out.println("Geometry : No geometry data !");
    }

    void clear() {

        if (mesh != null) {
            mesh.clear();
            mesh = null;
        }
        super.clear();
    }

    GeomType getGeomType() {
        return geomType;
    }

    String getGeomName() {
        return name;
    }

    /**
     * The counter advances on every call. With name "box", the calls return "box", "box-1",
     * "box-2" and so on.
     */
    String getGeomInstanceName() {

        String geomInstanceName = name;
        if (instanceGeomNameExt > 0)
            geomInstanceName = name + "-" + instanceGeomNameExt;
        instanceGeomNameExt++;

        return geomInstanceName;
    }

    Object[] getMorpGeometry(HashMap<String, int[]> matInputSemanticMap) {

        if (mesh != null)
            return mesh.getMorpGeometry(matInputSemanticMap);

        System.out.println("Geometry getMorpGeometry  No mesh !!");
        return null;
    }

    HashMap<String, ArrayList<TriangleMesh>> getQuadTriaGeometries(String matNameExt,
                                                                 HashMap<String, int[]> matInputSemanticMap) {

        if (mesh != null)
            return mesh.getQuadTriaGeometries(matNameExt, matInputSemanticMap);

        return null;
    }
}
