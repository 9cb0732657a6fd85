package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

/**
 * Base of the element parsers. ColladaFileParser hands the XML events to the current parser;
 * a parser hands control on with cfp.setParser and its relatives.
 */
abstract class AbstractElementParser {

    final ColladaFileParser cfp;

    AbstractElementParser(ColladaFileParser cfp) {
        this.cfp = cfp;
    }

    abstract void startElement(String name);

    abstract void endElement(String name);

    /**
     * Text is ignored unless a parser collects it.
     */
    void characters() throws XMLStreamException {
    }

    abstract void doClose();

    void close() {
        doClose();
    }

    CUtils cUtils() {
        return cfp.base.cUtils;
    }
}
