package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

/**
 * Base + some specific functionality for parsers that will parse for Char elements, like
 * {@code <up_axis>Y_UP</up_axis>}  or {@code <translate sid="translate">0 -1.339813 1.395092</translate>}.
 */

abstract class AbstractElementParserChar extends AbstractElementParser {

    /**
     * After each characters() call, arrRemaining equals charArray.length - arrPos.
     */
    int arrRemaining = 0;
    int arrPos = 0;
    char[] charArray = null;

    AbstractElementParserChar(ColladaFileParser cfp) {
        super(cfp);
    }


    /**
     * @param required number of char elements to hold the new characters just read from the
     * file.
     */
    private void adjustArrLength(int required) {
        // Grows the buffer to the larger of arrPos + required and twice the current length,
        // keeping the first arrPos chars. For example, length 200, arrPos 150 and required 80 give
        // 400.
        char[] oldArr = charArray;
        charArray = new char[(int)Math.max(arrPos + required, (charArray.length * 2.0f))];
        System.arraycopy(oldArr, 0, charArray, 0, arrPos);
    }


    @Override
    void characters() throws XMLStreamException {
        int numChars = cfp.xR.getTextLength();
        if (arrRemaining < numChars) {
            adjustArrLength(numChars);
        }

        // Appends at arrPos. The count actually copied may be below numChars, so it is used to
        // advance.
        int actNumChars = cfp.xR.getTextCharacters(0, charArray, arrPos, numChars);
        arrPos += actNumChars;
        arrRemaining = charArray.length - arrPos;
    }

}
