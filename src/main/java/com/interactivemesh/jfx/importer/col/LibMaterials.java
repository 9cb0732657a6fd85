package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

// "This element declares a collection of material elements that are instantiated by instance_material elements."
//--------------------------------------------------------------------------------------------------------------
final class LibMaterials extends AbstractIdElement {

	private final CImporterImpl.Scope scope;
	
	String name  = null;
	Asset asset  = null;
	
	private final ArrayList<Material> materialList = new ArrayList<>();
	
	LibMaterials(CImporterImpl.Scope scope) { this.scope = scope; }
	
//-----------------------------
	
	@Override
	void initialize(ElementBase base, ElementCache cache) {
		super.initialize(base, cache);
		for(Material material : materialList)
			material.initialize(base, cache);
		// Each material registered itself in the cache during its initialize, so outside
		// APPEARANCE scope the list is no longer needed.
		if(scope != CImporterImpl.Scope.APPEARANCE) {
			// clear, could take a lot of memory with many or large textures,
			// if no instances will be created later on.
			materialList.clear();
		}
		if(asset != null)
			asset.initialize(base, cache);
	}
	
	@Override
	void clear() {
		// In APPEARANCE scope the list outlives initialize for getMaterials and is released only
		// here.
		if(scope == CImporterImpl.Scope.APPEARANCE) {
			// clear, could take a lot of memory with many or large textures,
			// if they not needed any longer.
			materialList.clear();
		}
		super.clear();
	}
	
//-----------------------------
	
	void addMaterial(Material mat) {
		materialList.add(mat);
	}
	
	ArrayList<Material> getMaterials() { return materialList; }
	
}
