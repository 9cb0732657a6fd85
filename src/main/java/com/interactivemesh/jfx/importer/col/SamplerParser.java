/*
 * Fills a Sampler from the child elements of a sampler newparam, converting each child's buffered
 * text at its end tag. setup must be called before each sampler to set the target and the parser
 * that is made current again once the sampler's closing tag is read.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * The parser for an newparam sampler of the library_effects 
 * techniques common/technique/pass and common profiles.<br>
 * <br>
 * A sampler in common/technique/profile:<br>
 * <br>
 * <pre>{@code <sampler_type sid="">...</sampler_type>} or with &lt;param&gt;</pre>
 * 
 */
final class SamplerParser extends AbstractElementParserChar {

    /**
     * Made current again at the sampler end tag; set by setup.
     */
    private AbstractElementParser parentParser = null;
    private Sampler sampler = null;

    /**
     * One 200-char buffer serves every sampler this parser reads.
     */
    SamplerParser(ColladaFileParser cfp) {
        super(cfp);
        arrRemaining = 200;
        charArray = new char[arrRemaining];
    }

    void setup(AbstractElementParser parentParser, Sampler sampler) {
        this.parentParser = parentParser;
        this.sampler = sampler;
        arrPos = 0;
        arrRemaining = charArray.length;
    }

    @Override
    void doClose() {
        charArray = null;
    }
    
    @Override
    void startElement(String name) {
        // Each start tag empties the buffer, so an end tag sees only the text of the element it
        // closes.
        arrPos = 0;
        arrRemaining = charArray.length;
        if (name.equals("extra")) {
            cfp.setNullParser(this, "extra");
        }
    }

    @Override
    void endElement(String name) {
        if (name.equals("source")) {
            // The source text is kept as the referenced surface sid without resolving it here.
            sampler.surfaceSID = cUtils().trimString(charArray, arrPos);
        } else if (name.equals("wrap_s")) {
            // Unknown wrap or filter text yields null from getWrap or getFilter, which overwrites
            // the default.
            sampler.wrapS = sampler.getWrap(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("wrap_t")) {
            sampler.wrapT = sampler.getWrap(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("wrap_p")) {
            sampler.wrapP = sampler.getWrap(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("minfilter")) {
            sampler.minFilter = sampler.getFilter(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("magfilter")) {
            sampler.magFilter = sampler.getFilter(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("mipfilter")) {
            sampler.mipFilter = sampler.getFilter(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("mipmap_maxlevel")) {
            // parseInt and parseFloat throw NumberFormatException on text that is not a number,
            // for example an empty element.
            sampler.mipmapMaxlevel = Integer.parseInt(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("mipmap_bias")) {
            sampler.mipmapBias = Float.parseFloat(cUtils().trimString(charArray, arrPos));
        } else if (name.equals("border_color")) {
            // A new four-slot array is made for each border_color and filled from the text.
            sampler.borderColor = new float[4];
            String str = cUtils().trimString(charArray, arrPos);
            cUtils().splitFloatInto(str, sampler.borderColor);
        } else if (name.startsWith("sampler")) {
            cfp.setParser(parentParser);
            parentParser = null;
            sampler = null;
        }
    }
}
