package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

import javafx.scene.shape.MeshView;

/**
 * Element:
 * 	<instance_controller url="#controller-id">
 * 	<skeleton>		(0..n)
 * 	<bind_material>	(0..1)
 *
 * The MeshViews, their names and materials come from an instance of the controller's geometry,
 * built with the points the controller gives; a skin turns the file's normals by its bind shape
 * matrix. Joints don't move them.
 */
final class InstanceController extends InstanceBindMaterial {

	private final InstanceGeometry geomInst;

	InstanceController(String url, String name, String sid) {
		super(url, name, sid);
		geomInst = new InstanceGeometry(null, name, sid);
	}

	@Override
	void initialize(ElementBase base, ElementCache cache) {
		super.initialize(base, cache);
		geomInst.initialize(base, cache);
	}

	@Override
	void addParam(Param param) {
		geomInst.addParam(param);
	}

	@Override
	InstanceMaterial createInstMaterial(String target, String name, String sid, String symbol) {
		return geomInst.createInstMaterial(target, name, sid, symbol);
	}

	@Override
	void clear() {
		geomInst.clear();
		super.clear();
	}

	/**
	 * @return null if the controller or its geometry is unknown
	 */
	ArrayList<MeshView> getInstanceShape3Ds(String nodeId) {
		Controller contrl = (url != null) ? cache.getController(url) : null;
		Geometry geom = (contrl != null) ? contrl.getGeometry() : null;
		if (geom == null || geom.mesh == null || geom.id == null)
			return null;
		// The geometry lies in the controller's file
		geomInst.url = url.substring(0, url.indexOf('#') + 1) + geom.id;
		geom.mesh.points = contrl.getPoints();
		geom.mesh.bindShapeMatrix = (contrl.skin != null) ? contrl.skin.bindShapeMatrix : null;
		try {
			return geomInst.getInstanceShape3Ds(nodeId);
		} finally {
			geom.mesh.points = null;
			geom.mesh.bindShapeMatrix = null;
		}
	}
}
