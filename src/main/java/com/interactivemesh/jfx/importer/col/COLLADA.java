/*
 * The root of a parsed COLLADA document: its version, its asset, one list per library kind, and an
 * optional scene. A file may hold several libraries of one kind, and each list keeps them in the
 * order they were added. initialize hands the shared base and cache down to the asset and to every
 * library; initModel does the same for the scene only. clear releases the material and geometry
 * libraries, empties all the lists and drops the scene.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

/**
 * The parsed COLLADA document: its version, asset, libraries and scene.
 */
final class COLLADA extends AbstractElement {

    String version = null;
    /**
     * Created up front; initialize calls into it without a null check.
     */
    Asset asset = new Asset();

    final ArrayList<LibImages> libImagesList = new ArrayList<>(1);
    final ArrayList<LibEffects> libEffectsList = new ArrayList<>(1);
    final ArrayList<LibMaterials> libMaterialsList = new ArrayList<>(1);
    final ArrayList<LibGeometries> libGeometriesList = new ArrayList<>(1);
    final ArrayList<LibControllers> libControllersList = new ArrayList<>(1);
    final ArrayList<LibCameras> libCamerasList = new ArrayList<>(1);
    final ArrayList<LibLights> libLightsList = new ArrayList<>(1);
    final ArrayList<LibNodes> libNodesList = new ArrayList<>(1);
    final ArrayList<LibVisualScenes> libVisualScenesList = new ArrayList<>(1);

    /**
     * Stays null when the file has no scene, and initModel checks for that.
     */
    Scene scene = null;

    String getVersion() {
        return version;
    }

    /**
     * Registers every element with an id in the cache, so that instances can find them.
     */
    @Override
    void initialize(ElementBase base, ElementCache cache) {
        super.initialize(base, cache);
        asset.initialize(base, cache);
        for (LibImages lib : libImagesList) lib.initialize(base, cache);
        for (LibEffects lib : libEffectsList) lib.initialize(base, cache);
        for (LibMaterials lib : libMaterialsList) lib.initialize(base, cache);
        for (LibGeometries lib : libGeometriesList) lib.initialize(base, cache);
        for (LibControllers lib : libControllersList) lib.initialize(base, cache);
        for (LibCameras lib : libCamerasList) lib.initialize(base, cache);
        for (LibLights lib : libLightsList) lib.initialize(base, cache);
        for (LibNodes lib : libNodesList) lib.initialize(base, cache);
        for (LibVisualScenes lib : libVisualScenesList) lib.initialize(base, cache);
    }

    /**
     * Returns the live list rather than a copy and ignores its arguments, so a later clear also
     * empties what the caller holds.
     */
    ArrayList<LibMaterials> initAppearance(ElementBase base, ElementCache cache) {
        return libMaterialsList;
    }

    /**
     * Returns the live list rather than a copy and ignores its arguments, so a later clear also
     * empties what the caller holds.
     */
    ArrayList<LibGeometries> initGeometry(ElementBase base, ElementCache cache) {
        return libGeometriesList;
    }

    /**
     * @return the scene, or null when the file has none
     */
    Scene initModel(ElementBase base, ElementCache cache) {
        // The scene is initialized here and not in initialize.
        if (scene != null) {
            scene.initialize(base, cache);
        }
        return scene;
    }

    @Override
    void clear() {
        // Only the material and geometry libraries are cleared one by one; the others are just
        // removed from their lists.
        for (LibMaterials lib : libMaterialsList) lib.clear();
        for (LibGeometries lib : libGeometriesList) lib.clear();
        libImagesList.clear();
        libEffectsList.clear();
        libMaterialsList.clear();
        libGeometriesList.clear();
        libControllersList.clear();
        libCamerasList.clear();
        libLightsList.clear();
        libNodesList.clear();
        libVisualScenesList.clear();
        scene = null;
        // base and cache are dropped last, after the children have been released.
        super.clear();
    }
}
