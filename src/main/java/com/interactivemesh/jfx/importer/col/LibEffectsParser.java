/*
 * Builds Effect objects from the library_effects section of a COLLADA stream. Inside an effect,
 * newparam and profile_COMMON get their own parsers through cfp, while the GLSL, CG and GLES
 * profiles and the annotate and extra elements are skipped. Images found inside an effect go to
 * the library's image list. Closing library_effects returns control to the main COLLADA parser.
 */
package com.interactivemesh.jfx.importer.col;

final class LibEffectsParser extends AbstractElementParser {

    private COLLADAParser colladaParser = null;

    private LibEffects libEffects = null;
    
    private Effect currEffect = null;
    private boolean isEffect = false;
    private ProfileCOMParser profileCOMParser = null;
    
    LibEffectsParser(COLLADAParser colladaParser, LibEffects libEffects) {
        super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        this.libEffects = libEffects;
    }

    void setup(LibEffects libEffects) {
        this.libEffects = libEffects;
    }
    
    @Override
    void doClose() {
        colladaParser = null;
    }

    @Override
    void startElement(String elementName) {
        // The effect flag decides whether a tag is a child of an effect or a direct child of the
        // library.
        if (isEffect) {

            // NEWPARAM
            if (elementName.equals("newparam")) {
                String sid = cfp.xR.getAttributeValue(null, "sid");
                NewParam newParam = new NewParam(sid);
                // A newparam is stored in the effect's map under its sid. A later newparam with
                // the same sid replaces the earlier one.
                currEffect.effectSidNParamMap.put(newParam.getSID(), newParam);
                cfp.setNSParamParser(this, newParam);
            } else if (elementName.equals("profile_COMMON")) {
                ProfileCOMMON profile = new ProfileCOMMON();
                profile.id = cfp.xR.getAttributeValue(null, "id");
                currEffect.profileCOM = profile;
                // A single ProfileCOMParser is created on first use and re-targeted with setup for
                // each later profile_COMMON.
                if (profileCOMParser == null) {
                    profileCOMParser = new ProfileCOMParser(this, profile);
                } else {
                    profileCOMParser.setup(profile);
                }
                // The profile parser takes over the stream until its subtree ends.
                cfp.setParser(profileCOMParser);
            } else if (elementName.equals("profile_GLSL")) {
                // Unsupported profiles are skipped whole by a null parser, and a notice is
                // printed.
                cfp.setNullParser(this, "profile_GLSL");
                System.out.println("LibEffectParser : profile_GLSL is not supported !");
            } else if (elementName.equals("profile_CG")) {
                cfp.setNullParser(this, "profile_CG");
                System.out.println("LibEffectParser : profile_CG is not supported yet !");
            } else if (elementName.equals("profile_GLES")) {
                cfp.setNullParser(this, "profile_GLES");
                System.out.println("LibEffectParser : profile_GLES is not supported !");
            // IMAGE
            } else if (elementName.equals("image")) {
                ImageC image = new ImageC();
                image.getAttributes(cfp.xR);
                // An image inside an effect is added to the library's list, not to the effect.
                libEffects.addImage(image);
                cfp.setImageParser(this, image);
            // OPTIONAL
            } else if (elementName.equals("asset")) {
                Asset asset = new Asset();
                currEffect.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) {
                cfp.setNullParser(this, "extra");
            } else if (elementName.equals("annotate")) {
                cfp.setNullParser(this, "annotate");
            }
        } else {
            
            if (elementName.equals("effect")) {
                currEffect = new Effect();
                currEffect.id = cfp.xR.getAttributeValue(null, "id");
                currEffect.name = cfp.xR.getAttributeValue(null, "name");
                libEffects.addEffect(currEffect);
                isEffect = true;
            // OPTIONAL
            } else if (elementName.equals("asset")) {
                Asset asset = new Asset();
                libEffects.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) {
                cfp.setNullParser(this, "extra");
            }
            
        }
    }

    @Override
    void endElement(String elementName) {
        // Leaving an effect clears both the flag and the current effect, so any later tags are
        // treated as library-level.
        if (elementName.equals("effect")) {
            isEffect = false;
            currEffect = null;
        } else if (elementName.equals("library_effects")) {
            cfp.setParser(colladaParser);
            libEffects = null;
        }
    }
    
}
