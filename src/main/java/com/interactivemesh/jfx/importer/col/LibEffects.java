/*
 * Holds one library_effects section: its effects, images, optional asset and extra. initialize
 * passes the parent and cache to every child and then empties both lists.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class LibEffects extends AbstractIdElement {

    String name = null; // Optional
    Asset asset = null; // Optional
    
    // A list of one or more. A list of effects.
    private final ArrayList<Effect> effectList = new ArrayList<>();

    // zero or more
    private final ArrayList<ImageC> imageList = new ArrayList<>();

    // Optional
    Extra extra = null;

    @Override
    void initialize(ElementBase parent, ElementCache cache) {
        super.initialize(parent, cache);
        // Each effect is initialized and the list is then cleared, so the library keeps no
        // reference to its effects afterwards.
        for (final Effect effect : effectList) effect.initialize(parent, cache);
        effectList.clear();
        for (final ImageC image : imageList) image.initialize(parent, cache);
        imageList.clear();
        if (asset != null) asset.initialize(parent, cache);
        if (extra != null) extra.initialize(parent, cache);
    }

    void addEffect(Effect effect) {
        effectList.add(effect);
    }

    void addImage(ImageC image) {
        imageList.add(image);
    }

}
