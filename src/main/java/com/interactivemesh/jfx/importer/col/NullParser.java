package com.interactivemesh.jfx.importer.col;

/**
 * Skips an element with everything inside it, then hands back to the parser it was given.
 */
final class NullParser extends AbstractElementParser {

    private AbstractElementParser parentParser = null;
    private int depth = 0;

    NullParser(ColladaFileParser cfp) {
        super(cfp);
    }

    /**
     * @param parentParser the parser to hand back to
     * @param elementName the element whose start tag has just been read
     */
    void setup(AbstractElementParser parentParser, String elementName) {
        this.parentParser = parentParser;
        depth = 0;
    }

    @Override
    void startElement(String name) {
        depth++;
    }

    @Override
    void endElement(String name) {
        if (depth > 0) {
            depth--;
        } else {
            cfp.setParser(parentParser);
            parentParser = null;
        }
    }

    @Override
    void doClose() {
        parentParser = null;
    }
}
