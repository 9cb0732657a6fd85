package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.ImportException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** Reads the COLLADA File. */
final class ColladaFileParser {

    final ElementBase base;

    final CImporterImpl.Scope scope;

    private final COLLADAParser colladaParser;
    private final AssetParser assetParser;
    private final BindMaterialParser bindMaterialParser;
    private final ImageCParser imageCParser;
    private final NewSetParamParser nsparamParser;
    private final SamplerParser samplerParser;
    private final SourceParser sourceParser;
    private final SurfaceParser surfaceParser;
    private final NullParser nullParser;

    private final XMLInputFactory xmlif;
    XMLStreamReader xR = null;

    private AbstractElementParser currElementParser = null;

    ColladaFileParser(final ElementBase base, final CImporterImpl.Scope scope) {
        this.base = base;
        this.scope = scope;
        colladaParser = new COLLADAParser(this);
        assetParser = new AssetParser(this);
        bindMaterialParser = new BindMaterialParser(this);
        imageCParser = new ImageCParser(this);
        nsparamParser = new NewSetParamParser(this);
        samplerParser = new SamplerParser(this);
        sourceParser = new SourceParser(this);
        surfaceParser = new SurfaceParser(this);
        nullParser = new NullParser(this);
        try {
            xmlif = XMLInputFactory.newInstance();
            // Set the property to replace entity references with corresponding values.
            xmlif.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
            // No external entities are resolved.
            xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

            // Let Parsers handle characters segments (e.g. <p></p>).
            xmlif.setProperty(XMLInputFactory.IS_COALESCING, Boolean.FALSE);
        } catch (FactoryConfigurationError fce) {
            fce.printStackTrace();
            // TODO ImportException
            throw new ImportException("TODO", fce);
        } // end catch
    } // end ctor()

    void clear() {
        xR = null;
    }

    void close() {
        clear();
        colladaParser.close();
        assetParser.close();
        imageCParser.close();
        nsparamParser.close();
        bindMaterialParser.close();
        samplerParser.close();
        sourceParser.close();
        surfaceParser.close();
        nullParser.close();
    }

    COLLADA parse(final InputStream ins) {
        // Clear any previous parse's XML reader.
        clear();
        boolean isOK = false;
        final InputStreamReader isr = new InputStreamReader(ins, StandardCharsets.UTF_8);
        try {
            xR = xmlif.createXMLStreamReader(isr);

            final COLLADA colladaXML = new COLLADA();
            colladaParser.setup(colladaXML);
            currElementParser = colladaParser;

            int evt = -1;
            while (xR.hasNext()) {
                evt = xR.next();
                if (evt == XMLStreamConstants.START_ELEMENT) {
                    currElementParser.startElement(xR.getLocalName()); // TODO pass in entire STAG + [ + attributes]?
                } else if (evt == XMLStreamConstants.CHARACTERS) {
                    currElementParser.characters(); // TODO if need to pass text content characters, handle here
                } else if (evt == XMLStreamConstants.END_ELEMENT) {
                    currElementParser.endElement(xR.getLocalName());  // TODO pass in entire ETAG?
                } else if (evt == XMLStreamConstants.END_DOCUMENT) {
                    // It gets a END_ELEMENT event before a END_DOCUMENT event,
                    // so no need to check parser state & do anything.
                    xR.close();
                } // end if
            } // end while
            isr.close();
            isOK = true;  // reader already closed, "finally" block skips closing
            return colladaXML;
        } catch (XMLStreamException xse) {
            final String em = "Reading COLLADA file failed : \n" + xse.getMessage();
            // TODO filter exception message so user can read it
            throw new ImportException(em, xse);
        } catch (ImportException ime) {
            throw ime; // pass through
        } catch (Exception e) {
            final String em = "Reading COLLADA file failed : \n" + e.getMessage();
            // TODO filter exception message so user can read it
            throw new ImportException(em, e);
        } finally {
            if (!isOK) {
                try {
                    // xR is null when the reader could not be created
                    if (xR != null) {
                        xR.close();
                    }
                    isr.close();
                } catch (Exception e) {
                    throw new ImportException("Can't close COLLADA reader !");
                } // end catch
            }
        } // end finally
    } // end parse()

    void setParser(final AbstractElementParser parser) { currElementParser = parser; }

    void setAssetParser(AbstractElementParser parser, Asset asset) {
        assetParser.setup(parser, asset);
        currElementParser = assetParser;
    }

    void setBindMaterialParser(AbstractElementParser parser, InstanceBindMaterial bm) {
        bindMaterialParser.setup(parser, bm);
        currElementParser = bindMaterialParser;
    }

    void setImageParser(AbstractElementParser parser, final ImageC image) {
        imageCParser.setup(parser, image);
        currElementParser = imageCParser;
    }

    void setNSParamParser(AbstractElementParser parser, final ParamFX param) {
        nsparamParser.setup(parser, param);
        currElementParser = nsparamParser;
    }

    void setSamplerParser(AbstractElementParser parser, final Sampler sampler) {
        samplerParser.setup(parser, sampler);
        currElementParser = samplerParser;
    }

    void setSourceParser(AbstractElementParser parser, final Source source) {
        sourceParser.setup(parser, source);
        currElementParser = sourceParser;
    }

    void setSurfaceParser(AbstractElementParser parser, final Surface surface) {
        surfaceParser.setup(parser, surface);
        currElementParser = surfaceParser;
    }

    void setNullParser(AbstractElementParser parser, final String msg) {
        nullParser.setup(parser, msg);
        currElementParser = nullParser;
    }
} // end ColladaFileParser ********************************************************************************************
