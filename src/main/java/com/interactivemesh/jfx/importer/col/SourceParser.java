/*
 * Builds the model of one COLLADA source element while the streaming reader walks through it.
 * ColladaFileParser hands events to this parser after setup has given it the parent parser and the
 * Source to fill. startElement copies the attributes of arrays, the accessor, its params and an
 * asset into that Source, and characters buffers text only inside an array element. At an array's
 * end tag the buffered text is split into a typed Java array sized by the count attribute, and at
 * the source end tag control goes back to the parent parser.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.ImportException;

import javax.xml.stream.XMLStreamException;

final class SourceParser extends AbstractElementParserChar {

    private AbstractElementParser parentParser = null;
    private Source source = null;
    private ValueArray valueArray = null;
    /**
     * Picks splitFloatIntoA or splitFloatIntoB for the next float_array. It flips after each one
     * and setup does not reset it, so the alternation runs on across sources.
     */
    private boolean isA = true;
    /**
     * True from an array start tag until its end tag; it gates characters and makes endElement
     * treat the tag as array data instead of checking for the source end.
     */
    private boolean isArray = false;

    SourceParser(final ColladaFileParser cfp) {
        super(cfp);
        // The buffer is allocated once per parser at 6,000,000 chars; setup and each array start
        // only rewind arrPos and arrRemaining.
        arrRemaining = 6000000;
        charArray = new char[arrRemaining];
    }

    /**
     * Must run before this parser gets the events of a source, because startElement writes into
     * the Source given here.
     */
    void setup(AbstractElementParser parentParser, Source source) {
        this.parentParser = parentParser;
        this.source = source;
        arrPos = 0;
        arrRemaining = charArray.length;
    }

    @Override
    void doClose() {
        charArray = null;
        valueArray = null;
    }

    /**
     * A missing count leaves count at 0, so endElement builds no array for it, and a non-numeric
     * count makes parseInt throw NumberFormatException. The new array is attached to the Source at
     * once, before its data is read.
     */
    private void getCommonArrayAttr() {
        String str = cfp.xR.getAttributeValue(null, "count");
        if (str != null) valueArray.count = Integer.parseInt(str);
        valueArray.id = cfp.xR.getAttributeValue(null, "id");
        valueArray.name = cfp.xR.getAttributeValue(null, "name");
        source.valueArray = valueArray;
        isArray = true;
    }

    @Override
    void startElement(String tag) {
        String str;
        if (tag.equals("float_array")) {
            valueArray = new ValueArray(ValueArray.Type.FLOAT);
            getCommonArrayAttr();
            str = cfp.xR.getAttributeValue(null, "digits");
            if (str != null) valueArray.digits = Integer.parseInt(str);
            str = cfp.xR.getAttributeValue(null, "magnitude");
            if (str != null) valueArray.magnitude = Integer.parseInt(str);
        } else if (tag.equals("accessor")) {
            str = cfp.xR.getAttributeValue(null, "count");
            if (str != null) source.accessorCount = Integer.parseInt(str);
            str = cfp.xR.getAttributeValue(null, "offset");
            if (str != null) source.accessorOffset = Integer.parseInt(str);
            str = cfp.xR.getAttributeValue(null, "stride");
            if (str != null) source.accessorStride = Integer.parseInt(str);
            source.accessorSource = cfp.xR.getAttributeValue(null, "source");
        } else if (tag.equals("param")) {
            final Param param = new Param();
            param.name = cfp.xR.getAttributeValue(null, "name");
            param.semantic = cfp.xR.getAttributeValue(null, "semantic");
            param.sid = cfp.xR.getAttributeValue(null, "sid");
            param.type = cfp.xR.getAttributeValue(null, "type");
            source.accessorParamList.add(param);
        } else if (tag.equals("IDREF_array")) {
            valueArray = new ValueArray(ValueArray.Type.ID_REF);
            getCommonArrayAttr();
        } else if (tag.equals("Name_array")) {
            valueArray = new ValueArray(ValueArray.Type.NAME);
            getCommonArrayAttr();
        } else if (tag.equals("bool_array")) {
            valueArray = new ValueArray(ValueArray.Type.BOOL);
            getCommonArrayAttr();
        } else if (tag.equals("int_array")) {
            valueArray = new ValueArray(ValueArray.Type.INT);
            getCommonArrayAttr();
            str = cfp.xR.getAttributeValue(null, "minInclusive");
            if (str != null) valueArray.minInclusive = Integer.parseInt(str);
            str = cfp.xR.getAttributeValue(null, "maxInclusive");
            if (str != null) valueArray.maxInclusive = Integer.parseInt(str);
        } else if (tag.equals("technique")) {
            // The null parser takes over until the technique end tag, so nothing nested in it
            // reaches this parser.
            cfp.setNullParser(this, "technique");
            System.out.println("SourceParser : source's technique is " +
                    "not supported, profile = " + cfp.xR.getAttributeValue(null, "profile"));
        } else if (tag.equals("asset")) {
            final Asset asset = new Asset();
            source.asset = asset;
            cfp.setAssetParser(this, asset);
        }

        // Rewinding here means the buffer holds only the text after the latest start tag inside an
        // array.
        if (isArray) {
            arrPos = 0;
            arrRemaining = charArray.length;
        }
    }

    @Override
    void characters() throws XMLStreamException {
        // Text outside array elements, such as whitespace between accessor and param, is dropped.
        if (isArray) super.characters();
    }

    /**
     * arrPos counts the buffered chars, and each value needs at least one of them, so a count
     * above it can never be filled. For example, count 10 with the text "1 2 3" (5 chars) throws,
     * while count 3 passes.
     */
    private int arrayLength() {
        if (valueArray.count > arrPos) {
            throw new ImportException("SourceParser : count " + valueArray.count +
                    " exceeds array data, id = " + valueArray.id);
        }
        return valueArray.count;
    }

    @Override
    void endElement(String tag) {
        if (isArray) {
            isArray = false;
            if (tag.equals("float_array")) {
                // A count of 0 builds nothing, and the ValueArray keeps a null array.
                if (valueArray.count > 0) {
                    final float[] array = new float[arrayLength()];
                    if (isA) {
                        cUtils().splitFloatIntoA(charArray, arrPos, array);
                    } else {
                        cUtils().splitFloatIntoB(charArray, arrPos, array);
                    }
                    isA = !isA;
                    valueArray.setArray(array);
                }
            } else if (tag.equals("IDREF_array")) {
                if (valueArray.count > 0) {
                    final String[] array = new String[arrayLength()];
                    cUtils().splitStringInto(charArray, arrPos, array);
                    valueArray.setArray(array);
                }
            } else if (tag.equals("Name_array")) {
                if (valueArray.count > 0) {
                    final String[] array = new String[arrayLength()];
                    cUtils().splitStringInto(charArray, arrPos, array);
                    valueArray.setArray(array);
                }
            } else if (tag.equals("bool_array")) {
                // Each token must be true or false in any letter case: "TRUE false" gives {true,
                // false}, while "1" throws ImportException.
                if (valueArray.count > 0) {
                    final String[] array = new String[arrayLength()];
                    cUtils().splitStringInto(charArray, arrPos, array);
                    final boolean[] boolArray = new boolean[valueArray.count];
                    int i = 0;
                    for (String str : array) {
                        if (str.equalsIgnoreCase("true")) {
                            boolArray[i++] = true;
                        } else if (str.equalsIgnoreCase("false")) {
                            boolArray[i++] = false;
                        } else {
                            throw new ImportException("SourceParser bool-array : " +
                                    "neither true nor false! string = " + str);
                        }
                    }
                    valueArray.setArray(boolArray);
                }
            } else if (tag.equals("int_array")) {
                if (valueArray.count > 0) {
                    final int[] array = new int[arrayLength()];
                    cUtils().splitIntegerInto(charArray, arrPos, array);
                    valueArray.setArray(array);
                }
            }
        } else if (tag.equals("source")) {
            // Clearing the references after handing control back lets the same parser be set up
            // again for the next source.
            cfp.setParser(parentParser);
            parentParser = null;
            source = null;
            valueArray = null;
        }
    }
}
