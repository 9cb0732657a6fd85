/*
 * Holds the settings read from a COLLADA surface element: how it is initialised, its format and
 * format hint, size, viewport ratio and mipmap settings. SurfaceParser fills the package-private
 * fields as it meets child elements, and the constructor turns the type attribute into a
 * Sampler.SaSuType.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamReader;

final class Surface extends AbstractElement {

	/**
	 * Stays null when the constructor gets a type string it does not know.
	 */
	private Sampler.SaSuType type = null;
	String initElement = null;
	InitFrom initFrom = null;
	boolean isInitAsNull = false;
	String format = null;
	String fhChannels = null;
	String fhRange = null;
	String fhPrecision = null;
	String fhOption = null;
	Extra fhExtras = null;
	/**
	 * Each of the three dimensions defaults to 0 until a size element fills them.
	 */
	final int[] size = {0, 0, 0};
	final float[] viewportRation = {1f, 1f};
	int mipLevels = 0;
	boolean mipmapGenerate = false;
	Extra extras = null;

    /**
     * Writes the fields to standard output; isInitAsNull, extras and fhExtras are not printed.
     */
    void print() {
        System.out.println("Surface type           = " + type);
        System.out.println("Surface initElement    = " + initElement);
        if (initFrom != null) {
            System.out.println("Surface initFromRef    = " + initFrom.ref);
            System.out.println("Surface mip            = " + initFrom.mip);
            System.out.println("Surface slice          = " + initFrom.slice);
            System.out.println("Surface face           = " + initFrom.face);
        }
        System.out.println("Surface format         = " + format);
        System.out.println("Surface fhChannels     = " + fhChannels);
        System.out.println("Surface fhRange        = " + fhRange);
        System.out.println("Surface fhPrecision    = " + fhPrecision);
        System.out.println("Surface fhOption       = " + fhOption);
        System.out.println("Surface size           = " + size[0] + ", " + size[1] + ", " + size[2]);
        System.out.println("Surface viewportRation = " + viewportRation[0] + ", " + viewportRation[1]);
        System.out.println("Surface mipLevels      = " + mipLevels);
        System.out.println("Surface mipmapGenerate = " + mipmapGenerate);
    }

    /**
     * Matching is exact and case-sensitive: "CUBE" gives SaSuType.CUBE, while "cube" leaves type
     * null.
     */
    Surface(final String type) {
        if (type.equals("2D")) {
            this.type = Sampler.SaSuType.D2;
        } else if (type.equals("1D")) {
            this.type = Sampler.SaSuType.D1;
        } else if (type.equals("3D")) {
            this.type = Sampler.SaSuType.D3;
        } else if (type.equals("CUBE")) {
            this.type = Sampler.SaSuType.CUBE;
        } else if (type.equals("DEPTH")) {
            this.type = Sampler.SaSuType.DEPTH;
        } else if (type.equals("RECT")) {
            this.type = Sampler.SaSuType.RECT;
        } else if (type.equals("UNTYPED")) {
            this.type = Sampler.SaSuType.UNTYPED;
        }
    }

	@Override
	void initialize(ElementBase eb, ElementCache ec) {
		super.initialize(eb, ec);
	}
	
	Sampler.SaSuType type() {
		return type;
	}

    /**
     * These defaults apply when init_from omits an attribute: mip 0, slice 0, face POSITIVE_X.
     * SurfaceParser fills ref from the element text at its end tag.
     */
    static final class InitFrom {

		int mip = 0;
		int slice = 0;
		String face = "POSITIVE_X";
		String ref = null;
	}

    /**
     * Only attributes present on the current element overwrite the defaults; a non-numeric mip or
     * slice makes parseInt throw NumberFormatException.
     */
    void setInitFromAttributes(final InitFrom initFrom, final XMLStreamReader xR) {
        String str = xR.getAttributeValue(null, "mip");
        if (str != null) initFrom.mip = Integer.parseInt(str);
        str = xR.getAttributeValue(null, "slice");
        if (str != null) initFrom.slice = Integer.parseInt(str);
        str = xR.getAttributeValue(null, "face");
        if (str != null) initFrom.face = str;
    }
}
