package com.interactivemesh.jfx.importer.col;

final class LibNodesParser extends AbstractElementParser {

    LibNodesParser(COLLADAParser colladaParser) {
        super(colladaParser.cfp);
    }

    void setup(LibNodes libNodes) {
    }

    void setup(LibVisualScenes libVisualScenes) {
    }

    @Override
    void startElement(String name) {
    }

    @Override
    void endElement(String name) {
    }

    @Override
    void doClose() {
    }
}
