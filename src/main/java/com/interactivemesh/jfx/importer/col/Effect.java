/*
 * Holds one parsed effect: its name, asset, newparam entries keyed by sid and an optional common
 * profile, and turns them into a JavaFX PhongMaterial. The initialize method registers the effect
 * in the element cache under its id, then initializes the params, the profile and the asset. The
 * getAppearance method builds the base material on its first call and keeps it. Each later call
 * returns that same material, or passes it with the instance's set-params to the profile for an
 * instance-specific result.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.paint.PhongMaterial;

final class Effect extends AbstractIdElement {

    String name = null;
    Asset asset = null;

    /**
     * Handed to the profile's fillAppearance so that profile values can be resolved against these
     * params by sid.
     */
    final HashMap<String, NewParam> effectSidNParamMap = new HashMap<>();

    ProfileCOMMON profileCOM = null;

    /**
     * Built once by the first getAppearance call and reused by every later call, until the object
     * is discarded.
     */
    private PhongMaterial effectAppearance = null;
    /**
     * Set when the first getAppearance call found no profile, so later calls return the default
     * material without touching profileCOM.
     */
    private boolean isNoProfile = false;

    @Override
    void initialize(final ElementBase base, final ElementCache cache) {
        super.initialize(base, cache);
        // An effect without an id is not registered, so no URL lookup can find it.
        if (id != null) { cache.putEffect(id, this); }

        if (!this.effectSidNParamMap.isEmpty()) {
            for (NewParam np : effectSidNParamMap.values()) { np.initialize(base, cache); }
        }

        if (this.profileCOM != null) { this.profileCOM.initialize(base, cache); }

        if (this.asset != null) { this.asset.initialize(base, cache); }
    }

    @Override
    void clear() {
        effectSidNParamMap.clear();
        if (this.profileCOM != null) {
            profileCOM.clear();
            profileCOM = null;
        }
        super.clear();
    }

    String[] getTexCoordSemantics() {
        if (this.profileCOM != null) { return profileCOM.getTexCoordSemantics(); }
        return null;
    }

    boolean isDoubleSided() {
        if (this.profileCOM != null) { return profileCOM.isDoubleSided; }
        return false;
    }

    /**
     * setParamList must be non-null whenever a profile exists, because isEmpty is called on it.
     */
    PhongMaterial getAppearance(
            ArrayList<TechniqueHint> techHintList, ArrayList<SetParam> setParamList) {
        // Initialize if first instance.
        if (effectAppearance == null) {
            if (this.profileCOM == null) {
                effectAppearance = new PhongMaterial();
                isNoProfile = true;
                System.out.println("Effect : no profileCOM ; default Appearance created for id = " + this.id);
                return effectAppearance;
            }
            effectAppearance = new PhongMaterial();
            // Effect profile common
            this.profileCOM.fillAppearance(effectAppearance, this.effectSidNParamMap);
        }

        // Without a profile, the default material is returned even when the instance supplies
        // set-params.
        if (isNoProfile) { return effectAppearance; } // STOP here ...
        // else must have profileCOM => switch to profileCOM bindings

        if (setParamList.isEmpty()) { return effectAppearance; } // STOP here ...

        // return it
        return this.profileCOM.instanceAppearance(effectAppearance, setParamList);
    } // end getAppearance()
} // end Effect *******************************************************************************************************
