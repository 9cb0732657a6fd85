package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

import javafx.scene.paint.PhongMaterial;

// "This element describes the type of material to instantiate with which the geometry will be rendered."
//---------------------------------------------------------------------------------------------------------
final class Material extends AbstractIdElement {

	// name of the material element
	// usually used as meta-info of the Material
	String name = null;
	Asset asset = null;
	
	// "The instance_effect element instantiates an effect and can provide values for parameters defined in the effect."
	// an effect has one or more techniques and zero or more parameters
	String instEffectSID  = null;	// sid of instance_effect
	String instEffectName = null;	// name of instance_effect
	String instEffectUrl  = null;	// references an effect
	Extra  instEffectExtras = null;	// optional
	
	// "The technique_hint element declares a platform specific technique hint."
	// A technique_hint specifies which technique must be used on which platform.
	final ArrayList<TechniqueHint> instEffectTechHintList = new ArrayList<>(5);
	
	// "The setparam element allows for custom settings of effect parameters."
	// A setparam corresponds to a newparam that must be found in the effect.
	final ArrayList<SetParam> instEffectSetParamList = new ArrayList<>(); // optional
	
	// effect (referenced by <instance_effect url=...> ... </instance_effect>)
	//--------------------------------------------------------------------------
	private Effect     effect     = null;
	
	// data of <material...> ... </material>
	//-----------------------------------------------
	private PhongMaterial appearance   = null;
	
	// for anonymous materials with no name
	private static int matNameExt = 0;
	private String materialName = null;

//-----------------------------
	
	@Override
	void initialize(ElementBase base, ElementCache cache) {
		super.initialize(base, cache);
		// Only materials with an id are registered in the cache.
		if(id != null)
			cache.putMaterial(id, this);
		if(asset != null)
			asset.initialize(base, cache);
		if(instEffectExtras != null)
			instEffectExtras.initialize(base, cache);
	}
	
	@Override
	void clear() {
		instEffectTechHintList.clear();
		instEffectSetParamList.clear();
		super.clear();
	}
	
//-----------------------------
	
	static int nextMatNameExt() { matNameExt++; return matNameExt; }
	
	/**
	 * effect is set only by getAppearance, so before that call this returns null and isDoubleSided
	 * returns false.
	 */
	String[] getTexCoordSemantics() {
		if(effect != null)
			return effect.getTexCoordSemantics();
		return null;
	}
	
	boolean isDoubleSided() {
		if(effect != null)
			return effect.isDoubleSided();
		return false;
	}
	
	/**
	 * Built once on the first call and kept; later calls return the same PhongMaterial, never
	 * null.
	 */
	PhongMaterial getAppearance() {
		if(appearance == null) {
			materialName = name;
			// An empty or missing name falls back to the id.
			if(materialName == null || materialName.length() < 1) {
				 materialName = this.id;
			}
			materialName = base.createUniqueName(materialName);
			if(instEffectUrl != null && instEffectUrl.length() >= 1) {
				effect = cache.getEffect(instEffectUrl);
				if(effect == null) {
					System.out.println("Material : no effect found for id / url = " + id + " / " + instEffectUrl);
				} else {
					appearance = effect.getAppearance(instEffectTechHintList, instEffectSetParamList);
					if(appearance == null) {
						System.out.println("Material effect returned null for id / url = " + id + " / " + instEffectUrl);
					}
				}
			} else {
				System.out.println("Material : no instEffectUrl for id = " + id);
			}
			// A missing url, an unknown effect or a null result from the effect all end in a
			// default PhongMaterial.
			if(appearance == null) {
				appearance = new PhongMaterial();
				System.out.println("Material : default PhongMaterial created for id = " + id);
			}
			// The counter is static and shared with nextMatNameExt, so after two earlier uses this
			// yields Material_3.
			if(materialName == null) {
				matNameExt++;
				materialName = "Material_" + matNameExt;
			}
			// Registered under the final name only on this first build.
			base.putNamedMaterial(materialName, appearance);
		}
		return appearance;
	}

}
