/*
 * Builds controller data from the library_controllers section of a COLLADA stream as the stream
 * reports element starts, text and element ends. Nested flags record where the reader is
 * (controller, then morph or skin, then targets, joints or vertex_weights), and each start tag is
 * routed by those flags. Each controller is stored in LibControllers with one Morph or Skin.
 * Source, asset and extra subtrees are handed to other parsers through cfp, and those parsers give
 * control back here afterwards. Text is kept only for bind_shape_matrix, vcount and v, and the end
 * handlers turn it into numbers.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

final class LibControllersParser extends AbstractElementParserChar {

    private COLLADAParser colladaParser = null;
    private LibControllers libControllers = null;

    
    /**
     * These flags, tested from the outermost in, form the current position path. Each flag is set
     * by its start tag and cleared by its matching end tag. currMorph and currSkin are non-null
     * only between their start and end tags.
     */
    private boolean isController = false;
    private Controller currContrl = null;
    private boolean isMorph = false, isMorphTargets = false;
    private Controller.Morph currMorph = null;
    private boolean isSkin = false, isSkinJoints = false, isSkinVertWghts = false;
    private Controller.Skin currSkin = null;
    /**
     * Gates characters() so that text is buffered only inside the leaf elements whose content this
     * parser converts.
     */
    private boolean isCharacter = false;
    

    LibControllersParser(COLLADAParser colladaParser, LibControllers libControllers) {
        super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        this.libControllers = libControllers;
        // The text buffer starts at 200 chars, and arrRemaining counts the free slots after
        // arrPos.
        super.arrRemaining = 200;
        super.charArray = new char[arrRemaining];
    }
    
    /**
     * Lets the same parser instance serve a further library_controllers element. The buffer array
     * is kept and only its position and free count are reset.
     */
    void setup(LibControllers libControllers) {
        this.libControllers = libControllers;
        super.arrPos = 0;
        super.arrRemaining = charArray.length;
    }

    @Override
    void doClose() {
        // Releases the parent parser and the text buffer.
        colladaParser = null;
        charArray = null;
    }

    @Override
    void startElement(String elementName) {
        // The innermost state is tested first, so the same tag name (input, source, extra) is
        // handled according to the element that encloses it.
        if (isController) {
            if (isMorph) {
                if (isMorphTargets) {

                    if (elementName.equals("input")) {
                        InputU input = new InputU();
                        input.semantic = cfp.xR.getAttributeValue(null, "semantic");
                        input.source = cfp.xR.getAttributeValue(null, "source");
                        // Inputs are matched by semantic. An unrecognised semantic is reported on
                        // the console and the input is dropped.
                        if (input.semantic.equals("MORPH_TARGET")) {
                            currMorph.targetInput = input;
                        } else if (input.semantic.equals("MORPH_WEIGHT")) {
                            currMorph.weightInput = input;
                        } else {
                            System.out.println("LibControllersParser isMorphTargets unknown semantic = "+input.semantic);
                        }
                    } else if (elementName.equals("extra")) {
                        // The extra subtree is skipped by a null parser that returns to this
                        // parser at its end tag.
                        cfp.setNullParser(this, elementName);
                    }

                } else {
                    
                    if (elementName.equals("source")) { // one or more
                        Source source = new Source();
                        source.id = cfp.xR.getAttributeValue(null, "id");
                        source.name = cfp.xR.getAttributeValue(null, "name");
                        libControllers.addSource(source);
                        // The source is registered with the library before its content is read,
                        // and a dedicated source parser fills it.
                        cfp.setSourceParser(this, source);
                    } else if (elementName.equals("targets")) { // one
                        isMorphTargets = true;
                    } else if (elementName.equals("extra")) { // zero or more
                        cfp.setNullParser(this, elementName);
                    }
                    
                }
            } else if (isSkin) {
                if (isSkinJoints) { // one
                    
                    if (elementName.equals("input")) {
                        InputU input = new InputU();
                        input.semantic = cfp.xR.getAttributeValue(null, "semantic");
                        input.source = cfp.xR.getAttributeValue(null, "source");
                        if (input.semantic.equals("JOINT")) {
                            currSkin.jJointInput = input;
                        } else if (input.semantic.equals("INV_BIND_MATRIX")) {
                            currSkin.jInvBindMatrixInput = input;
                        } else {
                            System.out.println("LibControllersParser isSkinJoints unknown semantic = "+input.semantic);
                        }
                    } else if (elementName.equals("extra")) {
                        cfp.setNullParser(this, elementName);
                    }
                    
                } else if (isSkinVertWghts) { // one
                    
                    if (elementName.equals("input")) {
                        InputS input = new InputS();
                        input.semantic = cfp.xR.getAttributeValue(null, "semantic");
                        input.source = cfp.xR.getAttributeValue(null, "source");
                        String off = cfp.xR.getAttributeValue(null, "offset");
                        // offset and set are assigned only when present, so a missing attribute
                        // leaves the default value of InputS.
                        if (off != null) input.offset = Integer.parseInt(off);
                        String streamSet = cfp.xR.getAttributeValue(null, "set");
                        if (streamSet != null) input.set = Integer.parseInt(streamSet);
                        if (input.semantic.equals("JOINT")) {
                            currSkin.vwJointInput = input;
                        } else if (input.semantic.equals("WEIGHT")) {
                            currSkin.vwWeightInput = input;
                        } else {
                            System.out.println("LibControllersParser isSkinVertWghts unknown semantic = "+input.semantic);
                        }
                    } else if (elementName.equals("vcount")) {
                        // Resetting the position and free count makes the buffer collect this
                        // element's text from the start, not after earlier text.
                        isCharacter = true;
                        arrPos = 0;
                        arrRemaining = charArray.length;
                    } else if (elementName.equals("v")) {
                        isCharacter = true;
                        arrPos = 0;
                        arrRemaining = charArray.length;
                    } else if (elementName.equals("extra")) {
                        cfp.setNullParser(this, elementName);
                    }
                    
                } else { // none of above two
                
                    if (elementName.equals("bind_shape_matrix")) { // one
                        isCharacter = true;
                        arrPos = 0;
                        arrRemaining = charArray.length;
                    } else if (elementName.equals("source")) { // one or more
                        Source source = new Source();
                        source.id = cfp.xR.getAttributeValue(null, "id");
                        source.name = cfp.xR.getAttributeValue(null, "name");
                        libControllers.addSource(source);
                        cfp.setSourceParser(this, source);
                    } else if (elementName.equals("joints")) { // one
                        isSkinJoints = true;
                    } else if (elementName.equals("vertex_weights")) { // one
                        String wcount = cfp.xR.getAttributeValue(null, "count");
                        // The declared count is stored now because the vcount end handler sizes
                        // its array from it. Without the attribute the count stays at its default.
                        if (wcount != null) currSkin.vertexWeightCounts = Integer.parseInt(wcount);
                        isSkinVertWghts = true;
                    } else if (elementName.equals("extra")) { // zero or more
                        cfp.setNullParser(this, elementName);
                    }

                }
            } else {

                if (elementName.equals("morph")) {
                    // The morph's source and method attributes are passed to createMorph as read,
                    // and either may be null.
                    currMorph = currContrl.createMorph(
                            cfp.xR.getAttributeValue(null, "source"),
                            cfp.xR.getAttributeValue(null, "method"));
                    isMorph = true;
                } else if (elementName.equals("skin")) {
                    currSkin = currContrl.createSkin(
                            cfp.xR.getAttributeValue(null, "source"));
                    isSkin = true;
                } else if (elementName.equals("asset")) { // optional
                    Asset asset = new Asset();
                    currContrl.asset = asset;
                    cfp.setAssetParser(this, asset);
                } else if (elementName.equals("extra")) { // not allowed, but ...
                    cfp.setNullParser(this, elementName);
                }
                
            }
        } else {
            
            // A new controller is added to the library at once. Its id and name may be null when
            // the attributes are absent.
            if (elementName.equals("controller")) {
                currContrl = new Controller();
                currContrl.id = cfp.xR.getAttributeValue(null, "id");
                currContrl.name = cfp.xR.getAttributeValue(null, "name");
                libControllers.addController(currContrl);
                isController = true;
            } else if (elementName.equals("asset")) { // optional
                Asset asset = new Asset();
                libControllers.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) { // zero or more
                cfp.setNullParser(this, elementName);
            }
            
        }
    }

    @Override
    void characters() throws XMLStreamException {
        // Text outside the buffered leaf elements, such as whitespace between tags, is ignored.
        if (isCharacter) super.characters();
    }
    
    @Override
    void endElement(String elementName) {
        // The morph and skin end tags clear their own flags first, so a controller end tag is
        // reached only when neither flag is set.
        if (isMorph) {
            if (elementName.equals("targets")) {
                isMorphTargets = false;
            } else if (elementName.equals("morph")) {
                currMorph = null;
                isMorph = false;
            }
        } else if (isSkin) {
            if (elementName.equals("bind_shape_matrix")) {
                // bind_shape_matrix holds 16 floats, a 4x4 matrix, which are split from the
                // trimmed buffer text into this array.
                float[] mat16f = new float[16];
                cUtils().splitFloatInto(cUtils().trimString(charArray, arrPos), mat16f);
                currSkin.bindShapeMatrix = mat16f;
                isCharacter = false;
            } else if (elementName.equals("joints")) {
                isSkinJoints = false;
            } else if (elementName.equals("vertex_weights")) {
                isSkinVertWghts = false;
            } else if (elementName.equals("vcount")) {
                // vcounts is built only when vertex_weights declared a positive count, for example
                // count="3" with text "2 1 2" giving {2,1,2}. Otherwise vcounts stays null.
                if (currSkin.vertexWeightCounts > 0) {
                    int[] vcounts = new int[currSkin.vertexWeightCounts];
                    cUtils().splitIntegerInto(charArray, arrPos, vcounts);
                    currSkin.vcounts = vcounts;
                }
                isCharacter = false;
            } else if (elementName.equals("v")) {
                try {
                    // The v list is parsed only when vcounts exists, so a skin without a usable
                    // vcount gets no vs.
                    if (currSkin.vcounts != null) {
                        String vstr = cUtils().trimString(charArray, arrPos);
                        // The tokens are counted first to size the array. For example "0 0 1 -1"
                        // gives 4 tokens and int[4], which is then filled from the raw buffer with
                        // negative values allowed.
                        ArrayList<String> list = cUtils().splitString(vstr);
                        int[] vs = new int[list.size()];
                        cUtils().splitPosNegIntsInto(charArray, arrPos, vs);
                        currSkin.vs = vs;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isCharacter = false;
            } else if (elementName.equals("skin")) {
                currSkin = null;
                isSkin = false;
            }
        } else if (elementName.equals("controller")) {
            currContrl = null;
            isController = false;
        } else if (elementName.equals("library_controllers")) {
            // Closing the library returns control to the main parser and drops the reference to
            // the finished library.
            cfp.setParser(colladaParser);
            libControllers = null;
        }
    }
    
}
