/*
 * Turns one instance_geometry element into JavaFX MeshViews. While parsing, it collects params and
 * instance_material bindings keyed by material symbol. getInstanceShape3Ds resolves the Geometry
 * and each bound Material from the cache and builds per-symbol maps of PhongMaterial,
 * texture-coordinate set indices and double-sidedness. It asks the geometry for triangle meshes
 * grouped by symbol and wraps each mesh in a named MeshView. Meshes without a resolvable material
 * get a fresh default PhongMaterial. numShape3Ds must be counted before fillShape3Ds runs, because
 * the naming depends on it.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

/**
 * Element:
 * 	<instance_geometry url="#geometry-id">
 * 	<bind_material>	(0..1)
 * 	<extra>			(0..n)
 */
final class InstanceGeometry extends InstanceBindMaterial {

	private ArrayList<Param> paramList = null;   // 0..n Optional
	/**
	 * Keyed by symbol, so a second binding with the same symbol replaces the first.
	 */
	private final HashMap<String, InstanceMaterial> instMaterialMap = new HashMap<>(2);

	/**
	 * Total meshes across all material groups. setShape3DName checks whether it equals one to pick
	 * the naming scheme.
	 */
	private int numShape3Ds = 0;    // number of meshes to be turned into MeshViews
    private int shape3dCounter = 0;

	InstanceGeometry(String url, String name, String sid) {
		super(url, name, sid);
	}

	@Override
	void initialize(ElementBase base, ElementCache cache) {
		super.initialize(base, cache);

		// Only explicit names are made unique here; unnamed instances later borrow a name from
		// Geometry.getGeomInstanceName.
		if (name != null && name.length() > 0)
			name = base.createUniqueName(name);
	}

	@Override
	void addParam(Param param) {
		if (paramList == null) paramList = new ArrayList<>(4);
		paramList.add(param);
	}

	@Override
	InstanceMaterial createInstMaterial(String target, String name, String sid, String symbol) {

		InstanceMaterial instMaterial = new InstanceMaterial(target, name, sid, symbol);
		instMaterialMap.put(symbol, instMaterial);

		return instMaterial;
	}

	@Override
	void clear() {
		if (paramList != null) {
			paramList.clear();
			paramList = null;
		}

		instMaterialMap.clear();

		super.clear();
	}

    ArrayList<MeshView> getInstanceShape3Ds(String nodeId) {

        Geometry geom = null;
        // Returns null when there is no url or the geometry is not cached, whereas a geometry with
        // no meshes yields an empty list.
        if ((url == null) || ((geom = cache.getGeometry(url)) == null))
            return null;

        /*
        * Material-Symbol as Key:
        *    <instance_material symbol="bodyMat" target="#purpleMat">
        */
        HashMap<String, PhongMaterial> symbolPhongMap = new HashMap<>(2);
        HashMap<String, int[]> symbolTexIndexMap = new HashMap<>(2);
        HashMap<String, Boolean> symbolDoubleSidedMap = new HashMap<>(2);

        // ********************************************
        // Build the maps for materials and input semantics:
        // ********************************************
        if (instMaterialMap.size() > 0) {
            for (Map.Entry<String, InstanceMaterial> entry : instMaterialMap.entrySet()) {
                String geomMatSymbol = entry.getKey();
                InstanceMaterial instMat = entry.getValue();

                // A binding without a target is skipped and its symbol gets no map entries, so its
                // meshes end up with the default appearance in fillShape3Ds.
                if (instMat.url == null) {
                    System.out.println("InstanceGeometry mat binding : instMat.url == null for instMat / " +
                            "geomMatSymbol = " + instMat + " / " + geomMatSymbol);
                    continue;
                }

                Material mat = cache.getMaterial(instMat.url);

                PhongMaterial phongMat = null;
                int[]      texIndices = null;
                boolean    isDoubleSided = false;

                // For an unresolvable material, a new default PhongMaterial is registered under a
                // generated name, with null texture indices and single-sided rendering.
                if (mat == null) {
                    phongMat = new PhongMaterial();
                    base.putNamedMaterial("PhongMaterial_" + Material.nextMatNameExt(), phongMat);
                } else {
                    phongMat = mat.getAppearance();
                    isDoubleSided = mat.isDoubleSided();

					// Example: semantics {"UV0", null} give texIndices {getTexCoordSet("UV0"),
					// -1}; -1 marks a slot with no semantic.
					String[] matSemantics = mat.getTexCoordSemantics();
					if (matSemantics != null) {
						int numTexIndices = matSemantics.length;
						if (numTexIndices > 0) {
							texIndices = new int[numTexIndices];
							for (int n = 0; n < numTexIndices; n++) {
								if (matSemantics[n] != null)
									texIndices[n] = instMat.getTexCoordSet(matSemantics[n]);
								else
									texIndices[n] = -1;
							}
						}
					}
                }

                symbolPhongMap.put(geomMatSymbol, phongMat);
                symbolTexIndexMap.put(geomMatSymbol, texIndices);
                symbolDoubleSidedMap.put(geomMatSymbol, isDoubleSided);
            }
        }

        // ********************************************
        // Create Shape3D for instance geometry
        // ********************************************
        Geometry.GeomType geomType = geom.getGeomType();
        String instGeomName = name;
        // Without an own name, each call takes the geometry's next instance name, so repeated
        // unnamed instances get distinct names.
        if ((instGeomName == null) || (instGeomName.length() < 1))
            instGeomName = geom.getGeomInstanceName();

        ArrayList<MeshView> shape3DList = new ArrayList<>(1);   // return value

        if (geomType == Geometry.GeomType.MESH) {

            // The material name extension identifies meshes without a material symbol
            String matNameExt = Integer.toString(this.hashCode());
            HashMap<String, ArrayList<TriangleMesh>> quadTriaGeometries = geom.getQuadTriaGeometries(matNameExt, symbolTexIndexMap);
            boolean hasShapes = quadTriaGeometries != null && !quadTriaGeometries.isEmpty();
            if (hasShapes) {
				// This counts the TriangleMeshes of all material groups.
				for (ArrayList<TriangleMesh> triaMeshes : quadTriaGeometries.values()) {
					// Counting happens before any MeshView is named. For example, groups of 1 and
					// 2 meshes give 3, so the names become inst-0, inst-1 and inst-2.
					numShape3Ds += triaMeshes.size();
				}
            }

            if (hasShapes) {
                // nodeId names the MeshView if it is the only one
                fillShape3Ds(symbolPhongMap, symbolDoubleSidedMap, quadTriaGeometries, instGeomName, nodeId, matNameExt, shape3DList);
            }
        } else if (geomType == Geometry.GeomType.CONVEXMESH) {
        	// Convex meshes and splines produce no shapes. A null geomType (geometry without a
        	// mesh) matches no branch and returns the empty list.
        	return null;
        } else if (geomType == Geometry.GeomType.SPLINE) {
        	return null;
        }

        return shape3DList;
    }

    private void fillShape3Ds(HashMap<String, PhongMaterial> symbolPhongMap,
                             HashMap<String, Boolean> symbolDoubleSidedMap,
                             HashMap<String, ArrayList<TriangleMesh>> quadTriaGeometries,
                             String instGeomName, String nodeId, String matNameExt, ArrayList<MeshView> shape3DList) {

        MeshView shape3D = null;

        // HashMap key order is not fixed, so the numeric suffix each mesh receives follows the
        // map's iteration order.
        for (String symbol: quadTriaGeometries.keySet()) {
            ArrayList<TriangleMesh> triaMeshes = quadTriaGeometries.get(symbol);
            if (triaMeshes.isEmpty()) {
                continue;
            }

            if (symbol.equals(matNameExt)) {
                // quads and triangles with no appearance -> default
                fillDefaultAppearance(triaMeshes, instGeomName, nodeId, shape3DList);
                continue;
            }

            PhongMaterial phongMat = symbolPhongMap.get(symbol);
            // A symbol used by the geometry but bound to no material has no PhongMaterial, and it
            // falls to the default appearance.
            if (phongMat != null) {
                // Create one MeshView for each mesh
                for (TriangleMesh triaMesh: triaMeshes) {
                    shape3D = new MeshView(triaMesh);
                    shape3D.setMaterial(phongMat);
                    // Double-sided materials switch off back-face culling so both faces render.
                    if (symbolDoubleSidedMap.get(symbol)) {
                        shape3D.setCullFace(CullFace.NONE);
                    }

                    setShape3DName(shape3D, instGeomName, nodeId);

                    shape3DList.add(shape3D);
                }
            } else {
                fillDefaultAppearance(triaMeshes, instGeomName, nodeId, shape3DList);
            }
        }
    }

    private void setShape3DName(MeshView shape3D, String instGeomName, String nodeId) {

        String name = null;
        // With exactly one mesh, the node id wins over the instance name. With several meshes,
        // each takes the next suffix, as in "inst-0" and "inst-1".
        if (numShape3Ds == 1) {
            if (nodeId != null && nodeId.length() > 0) {
                name = nodeId;
            } else {
                name = instGeomName;
            }
        } else {
            name = instGeomName + "-" + Integer.toString(shape3dCounter);
            shape3dCounter++;
        }

        shape3D.setId(name);
        // The node is also registered with base under the same name as its id.
        base.putNamedNode(name, shape3D);
    }

    private void fillDefaultAppearance(ArrayList<TriangleMesh> triaMeshes,
                                       String instGeomName,
                                       String nodeId,
                                       ArrayList<MeshView> shape3DList) {

        for (TriangleMesh triaMesh: triaMeshes) {
            // materialSymbol is null or no phongMat found
            PhongMaterial phongMat = new PhongMaterial();
            base.putNamedMaterial("PhongMaterial_" + Material.nextMatNameExt(), phongMat);
            MeshView shape3D = new MeshView(triaMesh);
            shape3D.setMaterial(phongMat);

            setShape3DName(shape3D, instGeomName, nodeId);

            shape3DList.add(shape3D);
        }
    }
}
