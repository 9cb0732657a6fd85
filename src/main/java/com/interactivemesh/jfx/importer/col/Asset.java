package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

/**
 * The data of a Collada asset element: contributors, descriptive metadata, unit and up axis.
 */
final class Asset extends AbstractElement {

    /**
     * One instance for each contributor element, in file order.
     */
    final static class Contributor {
        String author = null;
        String atool = null;
        String comments = null;
        String copyright = null;
        String source = null; //maps to 'source_data' in Collada file
    }

    ArrayList<Asset.Contributor> contributorList = new ArrayList<>();

    String version = null;

    String keywords = null;
    String revision = null;
    String subject = null;
    String title = null;

    /**
     * These defaults stay in place when the file has no up_axis or unit element.
     */
    ColAsset.UpAxis upAxis = ColAsset.UpAxis.Y_UP; //the up axis of the coordinate system. X_UP, Y_UP, or Z_UP.

    String unitName = "meter";
    float unitMeter = 1.0f; //unit length in meters.

    String modified = null;
    String created = null;


    Asset() {
    }


    /**
     * Only delegates; the asset adds no state of its own to set up or clear.
     */
    @Override
    void initialize(ElementBase supportiveElements, ElementCache elementCache) {
        super.initialize(supportiveElements, elementCache);
    }


    @Override
    void clear() {
        super.clear();
    }

}
