/*
 * Builds a LibMaterials from the tags of one library_materials element as startElement and
 * endElement are called for them. Two flags track nesting: isMaterial is set inside a material and
 * isInstanceEffect inside its instance_effect, and they decide which object a child tag fills.
 * Each material is created and added to the library on its start tag, then filled by the tags that
 * follow. The end of library_materials gives control back to colladaParser and drops the library
 * reference, so setup must supply a new library before this parser is used again.
 */
package com.interactivemesh.jfx.importer.col;

//-------------------------------------------------------------------------------------------------
final class LibMaterialsParser extends AbstractElementParser {

    /**
     * Parser that control returns to when library_materials ends; doClose nulls it.
     */
    private COLLADAParser colladaParser = null;
    private LibMaterials  libMaterials  = null;
    
    /**
     * Non-null only between a material's start and end tags, while isMaterial is true.
     */
    private Material currMaterial        = null;
    private boolean  isMaterial          = false;
    /**
     * Only true while inside both a material and its instance_effect.
     */
    private boolean  isInstanceEffect    = false;

    LibMaterialsParser(COLLADAParser colladaParser, LibMaterials libMaterials) {
    	super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        this.libMaterials = libMaterials;
    }
    
    /**
     * Needed before reuse, because the end of library_materials sets libMaterials to null.
     */
    void setup(LibMaterials libMaterials) {
    	this.libMaterials = libMaterials;
    }

    @Override
    void doClose() {
    	colladaParser = null;
    }

    @Override
    void startElement(String qName) {
    	// The flags are checked before the tag name, so an asset or extra inside a material or
    	// instance_effect goes to that element and not to the library.
    	if(isMaterial) {
	    	if(isInstanceEffect) {
	    		if(qName.equals("technique_hint")) {
	    			TechniqueHint th = new TechniqueHint();
	    			th.platform = cfp.xR.getAttributeValue(null, "platform");
	    			th.ref      = cfp.xR.getAttributeValue(null, "ref");
	    			th.profile  = cfp.xR.getAttributeValue(null, "profile");
	    			currMaterial.instEffectTechHintList.add(th);
	    		} else if(qName.equals("setparam")) {
	    			SetParam sp = new SetParam(cfp.xR.getAttributeValue(null, "ref"),
						    				   cfp.xR.getAttributeValue(null, "program"));
	    			currMaterial.instEffectSetParamList.add(sp);
	    			// This parser is passed along as the one to return to once the setparam
	    			// content has been read.
	    			cfp.setNSParamParser(this, sp);
	    		} else if(qName.equals("extra")) {
	    			// skip element
	    			cfp.setNullParser(this, "extra");
	    		}
	    	} else if(qName.equals("instance_effect")) {
	    		currMaterial.instEffectSID  = cfp.xR.getAttributeValue(null, "sid");
	    		currMaterial.instEffectName = cfp.xR.getAttributeValue(null, "name");
			    currMaterial.instEffectUrl  = cfp.xR.getAttributeValue(null, "url");
	    		isInstanceEffect = true;
	    	} else if(qName.equals("asset")) {
	    		Asset a = new Asset();
	    		currMaterial.asset = a;
	    		cfp.setAssetParser(this, a);
	    	} else if(qName.equals("extra")) {
	    		// skip element
	    		cfp.setNullParser(this, "extra");
	    	}
    	} else if(qName.equals("material")) {
    		currMaterial = new Material();
    		currMaterial.id   = cfp.xR.getAttributeValue(null, "id");
    		currMaterial.name = cfp.xR.getAttributeValue(null, "name");
    		// The material joins the library on its start tag, so later child tags only fill an
    		// object that is already listed.
    		libMaterials.addMaterial(currMaterial);
    		isMaterial = true;
    	} else if(qName.equals("asset")) {
    		Asset a = new Asset();
    		libMaterials.asset = a;
    		cfp.setAssetParser(this, a);
    	} else if(qName.equals("extra")) {
    		// skip element
    		cfp.setNullParser(this, "extra");
    	}
    }

    @Override
    void endElement(String qName) {
    	// Only tag names are checked here; closing instance_effect clears just its flag, leaving
    	// the material open.
    	if(qName.equals("instance_effect")) {
    		isInstanceEffect = false;
    	} else if(qName.equals("material")) {
    		isMaterial = false;
    		// Dropping currMaterial makes a stray child tag outside a material go to the library
    		// branch instead.
    		currMaterial = null;
    	} else if(qName.equals("library_materials")) {
    		// Control goes back to the parent parser, and the library reference is dropped so it
    		// is not kept past this element.
    		cfp.setParser(colladaParser);
    		libMaterials = null;
    	}
    }
}
