/*
 * Holds the sampling state of one effect sampler: its dimensional type, taken from the tag name,
 * the surface it reads, wrap modes, filters, border color and mipmap limits. SamplerParser fills
 * the fields from the child elements and uses getWrap and getFilter to turn their text into enum
 * values.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * The sampler, describing how to sample a texture.<br>
 * <br>
 * The sampler type is given by its tag name, e.g. sampler2D, sampler1D, samplerCUBE.
 *  
 *  */
final class Sampler extends AbstractElement {
    
    enum SaSuType {
        D1, D2, D3, CUBE, DEPTH, RECT, UNTYPED
    }
    
    enum Wrap {
        NONE, WRAP, MIRROR, CLAMP, BORDER
    }
    
    enum Filter {
        NONE, NEAREST, LINEAR, 
        NEAREST_MIPMAP_NEAREST, LINEAR_MIPMAP_NEAREST, 
        NEAREST_MIPMAP_LINEAR, LINEAR_MIPMAP_LINEAR
    }
    
    /**
     * Stays null when the constructor sees a tag it does not map; UNTYPED is never assigned here.
     */
    private Sampler.SaSuType type = null;
    
    String surfaceSID = null; // ref surfaceSID as element, or text data
    /**
     * Unset wrap modes default to WRAP, filters to NONE, mipmapMaxlevel to 255 and mipmapBias to
     * 0.
     */
    Wrap wrapS = Wrap.WRAP;
    Wrap wrapT = Wrap.WRAP;
    Wrap wrapP = Wrap.WRAP; // only relevant to 3D textures
    Filter minFilter = Filter.NONE;
    Filter magFilter = Filter.NONE;
    Filter mipFilter = Filter.NONE;
    float[] borderColor = null; // can be null
    int mipmapMaxlevel = 255;
    float mipmapBias = 0f;
    Extra extras = null;

    // test 
    void print() {
        System.out.println("Sampler type           = " + type);
        System.out.println("Sampler surfaceSID     = " + surfaceSID);
        System.out.println("Sampler wrapS          = " + wrapS);
        System.out.println("Sampler wrapT          = " + wrapT);
        System.out.println("Sampler wrapP          = " + wrapP);
        System.out.println("Sampler minfilter      = " + minFilter);
        System.out.println("Sampler magfilter      = " + magFilter);
        System.out.println("Sampler mipfilter      = " + mipFilter);
        // Prints the first three of the stored border components.
        if (borderColor != null) {
            System.out.println("Sampler borderColor    = " 
                + borderColor[0] + ", " + borderColor[1] + ", " +borderColor[2]);
        } else {
            System.out.println("Sampler borderColor    = null");
        }
        System.out.println("Sampler mipmapMaxlevel = " + mipmapMaxlevel);
        System.out.println("Sampler mipmapBias     = " + mipmapBias);
    }
    
    /**
     * Tag names are matched exactly, e.g. sampler2D gives D2 and samplerCUBE gives CUBE; any other
     * tag leaves type null.
     */
    Sampler(String tag) { // type attribute (tag = sampler2D etc)
        if (tag.equals("sampler2D")) {
            type = Sampler.SaSuType.D2;
        } else if (tag.equals("sampler1D")) {
            type = Sampler.SaSuType.D1;
        } else if (tag.equals("sampler3D")) {
            type = Sampler.SaSuType.D3;
        } else if (tag.equals("samplerCUBE")) {
            type = Sampler.SaSuType.CUBE;
        } else if (tag.equals("samplerDEPTH")) {
            type = Sampler.SaSuType.DEPTH;
        } else if (tag.equals("samplerRECT")) {
            type = Sampler.SaSuType.RECT;
        }
    }
    
    @Override
    void initialize(ElementBase elemBase, ElementCache cache) {
        super.initialize(elemBase, cache);
    }
    
    Sampler.SaSuType type() {
        return type;
    }
    
    /**
     * Matching is exact and case sensitive; any other string, e.g. clamp in lower case, returns
     * null rather than a default.
     */
    Sampler.Wrap getWrap(String str) {
        Sampler.Wrap wr = null;
        if (str.equals("CLAMP")) {
            wr = Sampler.Wrap.CLAMP;
        } else if (str.equals("BORDER")) {
            wr = Sampler.Wrap.BORDER;
        } else if (str.equals("MIRROR")) {
            wr = Sampler.Wrap.MIRROR;
        } else if (str.equals("NONE")) {
            wr = Sampler.Wrap.NONE;
        } else if (str.equals("WRAP")) {
            wr = Sampler.Wrap.WRAP;
        }
        return wr;
    }
    

    /**
     * As in getWrap, an unmatched string such as linear returns null, which replaces the field's
     * NONE default when the parser assigns it.
     */
    Sampler.Filter getFilter(String str) {
        Sampler.Filter filter = null;
        if (str.equals("NEAREST")) {
            filter = Sampler.Filter.NEAREST;
        } else if (str.equals("LINEAR")) {
            filter = Sampler.Filter.LINEAR;
        } else if (str.equals("NEAREST_MIPMAP_NEAREST")) {
            filter = Sampler.Filter.NEAREST_MIPMAP_NEAREST;
        } else if (str.equals("LINEAR_MIPMAP_NEAREST")) {
            filter = Sampler.Filter.LINEAR_MIPMAP_NEAREST;
        } else if (str.equals("NEAREST_MIPMAP_LINEAR")) {
            filter = Sampler.Filter.NEAREST_MIPMAP_LINEAR;
        } else if (str.equals("LINEAR_MIPMAP_LINEAR")) {
            filter = Sampler.Filter.LINEAR_MIPMAP_LINEAR;
        } else if (str.equals("NONE")) {
            filter = Sampler.Filter.NONE;
        }
        return filter;
    }

}
