/*
 * Fills a Surface from the child elements of a COLLADA surface element. After setup it receives
 * start and end tags. Start tags record init and format-hint state, and end tags read the text
 * gathered since the latest start tag into the matching Surface field. The surface end tag hands
 * control back to the parent parser.
 */
package com.interactivemesh.jfx.importer.col;

final class SurfaceParser extends AbstractElementParserChar {

    private AbstractElementParser parentParser = null;
    private Surface surface = null;
    private Surface.InitFrom currInitFrom = null;
    private boolean isFormatHint = false;

    SurfaceParser(final ColladaFileParser cfp) {
        super(cfp);
        // The buffer holds 200 chars; it is rewound, not reallocated, on each start tag.
        arrRemaining = 200;
        charArray = new char[arrRemaining];
    }

    void setup(AbstractElementParser parentParser, Surface surface) {
        this.parentParser = parentParser;
        this.surface = surface;
        arrPos = 0;
        arrRemaining = charArray.length;
    }

    @Override
    void doClose() {
        charArray = null;
    }

    @Override
    void startElement(String tag) {
        // Rewinding at every start tag means the text read at an end tag is only that of the
        // latest element, for example just the format name for format.
        arrPos = 0;
        arrRemaining = charArray.length;
        // initElement keeps the whole tag name, such as init_as_null or init_from; other init_
        // variants are recorded but carry no further data.
        if (tag.startsWith("init_")) {
            surface.initElement = tag;
            if (tag.equals("init_from")) {
                currInitFrom = new Surface.InitFrom();
                surface.setInitFromAttributes(currInitFrom, cfp.xR);
                surface.initFrom = currInitFrom;
            } else if (tag.equals("init_as_null")) {
                surface.isInitAsNull = true;
            }
        } else if (tag.equals("format_hint")) {
            isFormatHint = true;
        } else if (isFormatHint) {
            if (tag.equals("extra")) {
                cfp.setNullParser(this, "extra");
            }
            // currently other elements are ignored
        } else if (tag.equals("extra")) {
            cfp.setNullParser(this, "extra");
        }
    }

    @Override
    void endElement(String tag) {
        // currInitFrom was created by the init_from start tag, and the trimmed text becomes its
        // reference.
        if (tag.equals("init_from")) {
            currInitFrom.ref = cUtils().trimString(charArray, arrPos);
            currInitFrom = null;
        } else if (tag.equals("format")) {
            surface.format = cUtils().trimString(charArray, arrPos);
        } else if (tag.equals("size")) {
            cUtils().splitIntegerInto(charArray, arrPos, surface.size);
        } else if (tag.equals("viewport_ratio")) {
            final String str = cUtils().trimString(charArray, arrPos);
            cUtils().splitFloatInto(str, surface.viewportRation);
        } else if (tag.equals("mip_levels")) {
            final String str = cUtils().trimString(charArray, arrPos);
            surface.mipLevels = Integer.parseInt(str);
        } else if (tag.equals("mipmap_generate")) {
            final String str = cUtils().trimString(charArray, arrPos);
            // Any text other than true, in any letter case, gives false.
            surface.mipmapGenerate = str.equalsIgnoreCase("true");
        } else if (isFormatHint) {
            if (tag.equals("channels")) {
                surface.fhChannels = cUtils().trimString(charArray, arrPos);
            } else if (tag.equals("range")) {
                surface.fhRange = cUtils().trimString(charArray, arrPos);
            } else if (tag.equals("precision")) {
                surface.fhPrecision = cUtils().trimString(charArray, arrPos);
            } else if (tag.equals("option")) {
                surface.fhOption = cUtils().trimString(charArray, arrPos);
            } else if (tag.equals("format_hint")) {
                isFormatHint = false;
            }
        } else if (tag.equals("surface")) {
            cfp.setParser(parentParser);
            parentParser = null;
            surface = null;
        }
    }
}
