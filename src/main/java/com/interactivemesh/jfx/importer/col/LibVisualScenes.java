/*
 * Holds the visual scenes of one library; initialize initializes the library, every scene and the
 * optional asset, and empties the scene list right after the scenes are initialized.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

// collections of visual scenes
//-----------------------------
final class LibVisualScenes extends AbstractIdElement {

	String name  = null;
	Asset  asset = null;
	
	private final ArrayList<VisualScene> visSceneList = new ArrayList<>();

//-----------------------------
	
	@Override
	void initialize(ElementBase base, ElementCache cache) {
		super.initialize(base, cache);
		for(VisualScene visScene : visSceneList)
			visScene.initialize(base, cache);
		visSceneList.clear();
		if(asset != null)
			asset.initialize(base, cache);
	}
	
//-----------------------------
	
	void addVisualScene(VisualScene visScene) {
		visSceneList.add(visScene);
	}

}
