/*
 * Holds one library_geometries section. Whether the geometry list is kept after initialize depends
 * on the import scope.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class LibGeometries extends AbstractIdElement {

    String name = null; // Optional
    Asset asset = null; // Optional
    
    // A list of zero or more. Of geom mesh.
    private final ArrayList<Geometry> geomMeshes = new ArrayList<>();

    // Optional
    Extra extra = null;

    private final CImporterImpl.Scope scope;
    LibGeometries(CImporterImpl.Scope scope) { this.scope = scope; }
    
    @Override
    void initialize(ElementBase parent, ElementCache cache) {
        super.initialize(parent, cache);
        if (asset != null) asset.initialize(parent, cache);
        if (extra != null) extra.initialize(parent, cache);
        for (Geometry geom : geomMeshes) {
            geom.initialize(parent, cache);
        }
        // With GEOMETRY scope the meshes stay available through getGeometryMeshes after
        // initialize. In every other scope they are dropped here.
        if (scope != CImporterImpl.Scope.GEOMETRY) geomMeshes.clear();
    }

    @Override
    void clear() {
        // With GEOMETRY scope the list is emptied only when clear is called.
        if (scope == CImporterImpl.Scope.GEOMETRY) geomMeshes.clear();
        super.clear();
    }

    void addGeomMesh(Geometry geom) {
        geomMeshes.add(geom);
    }
    
    ArrayList<Geometry> getGeometryMeshes() { return geomMeshes; }
    
}
