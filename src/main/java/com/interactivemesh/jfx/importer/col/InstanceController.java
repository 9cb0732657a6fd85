package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

import javafx.scene.shape.MeshView;

/**
 * Element:
 * 	<instance_controller url="#controller-id">
 * 	<skeleton>		(0..n)
 * 	<bind_material>	(0..1)
 */
final class InstanceController extends InstanceBindMaterial {

	InstanceController(String url, String name, String sid) {
		super(url, name, sid);
	}

	@Override
	void addParam(Param param) {
	}

	@Override
	InstanceMaterial createInstMaterial(String target, String name, String sid, String symbol) {
		return new InstanceMaterial(target, name, sid, symbol);
	}

	ArrayList<MeshView> getInstanceShape3Ds(String nodeId) {
		return null;
	}
}
