package com.interactivemesh.jfx.importer.col;

final class BindMaterialParser extends AbstractElementParser {

    BindMaterialParser(ColladaFileParser cfp) {
        super(cfp);
    }

    void setup(AbstractElementParser parentParser, InstanceBindMaterial bm) {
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
