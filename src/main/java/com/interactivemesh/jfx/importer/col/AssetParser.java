/*
 * Collects the contents of a Collada asset element into an Asset while the file parser routes its
 * events here. setup must be called first with the owning parser and the target Asset. After that,
 * startElement creates contributors and reads unit attributes, and characters() from the base
 * class appends text to charArray. Each endElement trims that text and stores it in the current
 * contributor or in the asset. The closing asset tag hands event handling back to the owning
 * parser and drops the references, so the instance can be set up again for another asset.
 */
package com.interactivemesh.jfx.importer.col;

final class AssetParser extends AbstractElementParserChar {

    private AbstractElementParser parentParser = null;
    private Asset asset = null;

    private Asset.Contributor currContributor = null;
    private boolean isContributorElement = false;


    AssetParser(ColladaFileParser cfParser) {
        super(cfParser);
        // Example of growth: with 150 chars held and 100 more arriving, arrRemaining of 50 is too
        // small, so the array becomes max(250, 400) = 400 chars.
        arrRemaining = 200; //initial capacity, grown in characters()
        charArray = new char[arrRemaining];
    }


    /**
     * @param parentParser the parser who owns and delegated to us (let us be activated)
     * @param asset the asset data to be stored to
     */
    void setup(AbstractElementParser parentParser, Asset asset) {
        this.parentParser = parentParser;
        this.asset = asset;

        // Resetting position and remaining space discards any text left from a previous asset,
        // while the array keeps its grown size.
        arrPos = 0;
        arrRemaining = charArray.length;
    }


    @Override
    void doClose() {
        // setup and characters() both read charArray.length, so the parser cannot be reused after
        // doClose.
        charArray = null;
    }


    @Override
    void startElement(final String tagName) {
        if (tagName.equals("contributor")) {
            isContributorElement = true;
            // Each contributor tag adds a new Contributor to the asset at once; the later end tags
            // of its children fill in its fields.
            currContributor = new Asset.Contributor();
            asset.contributorList.add(currContributor);

        } else if (tagName.equals("unit")) {
            String meterStr = cfp.xR.getAttributeValue(null, "meter");
            // An absent or empty meter attribute keeps the current factor, 1.0 by default; a
            // non-numeric value makes Float.parseFloat throw NumberFormatException.
            if (meterStr != null && meterStr.length() > 0) {
                asset.unitMeter = Float.parseFloat(meterStr);
            }
            // A missing name attribute keeps the current name, as with meter.
            String nameStr = cfp.xR.getAttributeValue(null, "name");
            if (nameStr != null) {
                asset.unitName = nameStr;
            }
        }
    }


    /**
     * @param endTag  expr: &lt;/..&gt;
     */
    @Override
    void endElement(final String endTag) {
        if (endTag.equals("contributor")) {
            isContributorElement = false;

        } else if (endTag.equals("asset")) { //we are done
            // Control returns to the parent parser; arrPos is not reset here, and setup resets it
            // before the next use.
            cfp.setParser(parentParser);
            parentParser = null;
            asset = null;
            currContributor = null;
            isContributorElement = false;

        } else {
            // The text gathered since the last reset, the first arrPos chars of charArray, is the
            // element's value.
            String valueStr = cUtils().trimString(charArray, arrPos);

            // Children of an open contributor go to currContributor; all other elements go to the
            // asset itself.
            if (isContributorElement) {
                if (endTag.equals("author")) {
                    currContributor.author = valueStr;
                } else if (endTag.equals("authoring_tool")) {
                    currContributor.atool = valueStr;
                } else if (endTag.equals("comments")) {
                    currContributor.comments = valueStr;
                } else if (endTag.equals("copyright")) {
                    currContributor.copyright = valueStr;
                } else if (endTag.equals("source_data")) {
                    currContributor.source = valueStr;
                } else {
                    // Any other child of contributor is rejected with IllegalStateException.
                    throw new IllegalStateException("AssetParser endElement 1 "
                            + "name =" + endTag + "-");
                }
            } else { //asset tag
                if (endTag.equals("created")) {
                    asset.created = valueStr;

                } else if (endTag.equals("keywords")) {
                    asset.keywords = valueStr;

                } else if (endTag.equals("modified")) {
                    asset.modified = valueStr;

                } else if (endTag.equals("revision")) {
                    asset.revision = valueStr;

                } else if (endTag.equals("subject")) {
                    asset.subject = valueStr;

                } else if (endTag.equals("title")) {
                    asset.title = valueStr;

                } else if (endTag.equals("up_axis")) {
                    // Matching uses endsWith, so a value like "AXIS_Z_UP" still yields Z_UP; the
                    // checks run X, then Z, then Y.
                    if (valueStr.endsWith("X_UP")) {
                        asset.upAxis = ColAsset.UpAxis.X_UP;
                    } else if (valueStr.endsWith("Z_UP")) {
                        asset.upAxis = ColAsset.UpAxis.Z_UP;
                    } else if (valueStr.endsWith("Y_UP")) {
                        asset.upAxis = ColAsset.UpAxis.Y_UP;
                    } else if (valueStr.isEmpty()) {
                        // empty value keeps the current up axis
                    } else {
                        // Any other non-empty value, such as "W_UP", throws IllegalStateException.
                        throw new IllegalStateException("AssetParser endElement 3 "
                                + "name =" + endTag + "-" + valueStr);
                    }

                } else if (endTag.equals("unit")) {
                }
            }

            // Every leaf end tag, including unit, empties the buffer so the next element's text
            // starts at position zero; contributor end tags leave it untouched.
            arrPos = 0;
            arrRemaining = charArray.length;
        }
    }

}
