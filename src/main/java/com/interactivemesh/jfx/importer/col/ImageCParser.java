/*
 * Streaming parser for a single image element. setup binds it to the ImageC being filled and to
 * the parser to return to. Start and end tags are dispatched on their first letter, and character
 * data is buffered only after an 'i' tag opens. Asset, extra and data children are handed to
 * sub-parsers on the file parser. Closing image restores the parent parser and drops both
 * references, so setup must run before each image.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

final class ImageCParser extends AbstractElementParserChar {

    private AbstractElementParser parentParser = null;
    private ImageC image = null;
    private boolean isCharacters = false;

    ImageCParser(ColladaFileParser cfp) {

        super(cfp);

        // Initial 200-char buffer; arrPos marks how much is filled and arrRemaining how much space
        // is left.
        arrRemaining = 200;
        charArray = new char[arrRemaining];
    }

    void setup(AbstractElementParser parentParser, ImageC image) {

        this.parentParser = parentParser;
        this.image = image;

        arrPos = 0;
        arrRemaining = charArray.length;
    }

    void doClose() {
        charArray = null;
    }

    void startElement(String eleName) {

        switch (eleName.charAt(0)) {
            // Any tag starting with 'i', such as init_from, resets the buffer and turns on
            // collection, so earlier text never leaks into the path.
            case 'i':
                isCharacters = true;
                arrPos = 0;
                arrRemaining = charArray.length;
                break;
            case 'a':
                if (eleName.equals("asset")) {
                    Asset asset = new Asset();
                    image.asset = asset;
                    cfp.setAssetParser(this, asset);
                }
                break;
            case 'e':
                if (eleName.equals("extra")) {
                    cfp.setNullParser(this, "extra");
                }
                break;
            case 'd':
                if (eleName.equals("data")) {
                    System.out.println("ImageParser: data element is not supported yet !");
                    cfp.setNullParser(this, "data");
                }
                break;
            default:
        }
    }

    void characters() throws XMLStreamException {

        if (isCharacters)
            super.characters();
    }

    void endElement(String eleName) {

        switch (eleName.charAt(0)) {
            case 'i':
                if (eleName.equals("init_from")) {

                    // The trimmed buffer content up to arrPos becomes initFrom, which
                    // ImageC.getImage later resolves into a URL.
                    image.initFrom = cUtils().trimString(charArray, arrPos);

                    isCharacters = false;
                } else if (eleName.equals("image")) {

                    cfp.setParser(parentParser);

                    image = null;
                    parentParser = null;
                }
                break;
            default:
        }
    }
}
