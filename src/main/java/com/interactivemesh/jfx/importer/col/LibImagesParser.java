/*
 * Reads a library_images section. Each image is filled from its attributes and then by an image
 * parser, asset and extra subtrees are delegated or skipped, and closing library_images hands
 * control back to the main parser.
 */
package com.interactivemesh.jfx.importer.col;

final class LibImagesParser extends AbstractElementParser {

    private COLLADAParser colladaParser = null;
    private LibImages libImages = null;
    
    LibImagesParser(COLLADAParser colladaParser, LibImages libImages) {
        super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        this.libImages = libImages;
    }
    
    void setup(LibImages libImages) {
        this.libImages = libImages;
    }
    
    @Override
    void doClose() {
        colladaParser = null;
    }
    
    @Override
    void startElement(String name) {
        if (name.equals("image")) {
            ImageC image = new ImageC();
            // The image reads its own attributes from the stream reader before its child elements
            // are parsed.
            image.getAttributes(cfp.xR);
            libImages.addImage(image);
            cfp.setImageParser(this, image);
        // OPTIONAL
        } else if (name.equals("asset")) {
            Asset asset = new Asset();
            libImages.asset = asset;
            cfp.setAssetParser(this, asset);
        } else if (name.equals("extra")) {
            cfp.setNullParser(this, "extra");
        }
    }

    @Override
    void characters() {}

    @Override
    void endElement(String name) {
        if (name.equals("library_images")) {
            cfp.setParser(colladaParser);
            libImages = null;
        }
    }
    
}
