/*
 * Holds one library_images section. initialize passes the parent and cache to each image, then
 * empties the list and initializes the optional asset and extra.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

final class LibImages extends AbstractIdElement {

    String name = null; // Optional
    Asset asset = null; // Optional
    
    // A list of one or more
    private final ArrayList<ImageC> imageList = new ArrayList<>();

    // Optional
    Extra extra = null;

    @Override
    void initialize(ElementBase parent, ElementCache cache) {
        super.initialize(parent, cache);
        for (final ImageC image : imageList) image.initialize(parent, cache);
        // The list is emptied after initialization, so the images are reachable only through what
        // initialize gave them.
        imageList.clear();
        if (asset != null) asset.initialize(parent, cache);
        if (extra != null) extra.initialize(parent, cache);
    }

    void addImage(ImageC image) {
        imageList.add(image);
    }
    
}
