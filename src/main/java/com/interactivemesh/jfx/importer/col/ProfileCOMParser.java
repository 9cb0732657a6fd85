/*
 * Reads one profile_COMMON element of an effect from the streaming XML reader and records its
 * parameters, images, assets, shading model and color channels in the ProfileCOMMON it was given.
 * startElement and endElement drive a small state machine held in the flags isTechnique, isShading
 * and isColor plus currColType. The states are: outside a technique, inside a technique, inside a
 * shading model, and inside one color channel. Nested newparam, image, asset and extra elements
 * are handed to other parsers installed through cfp, with this parser passed along to them. Text
 * is buffered only for color and float values and converted at their end tags, and the closing
 * profile_COMMON tag hands control back to the LibEffectsParser.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

/**
 * The parser for the profileCOM common profile of the library_effects.<br>
 * <br>
 * A common profile in library_effects:
 * <br>
 * <pre>{@code
 * <profile_COMMON id="" sid="">
 *  
 *     <technique id="" sid="">
 *         <newparam sid="">...</newparam>
 *         <phong> or <blinn> or <lambert> or <constant>
 *             <emission>
 *                 <color> or <float> or <param> or <texture>
 *             </emission> ...
 *         </phong> or... 
 *         <extra>..</extra>
 *     </technique>
 * 
 *     <newparam sid="">...</newparam>
 *     <image id="" format="">...</image>
 *     <asset>...</asset>
 *     <extra>...</extra>
 * </profile_COMMON>
 * }</pre>
 * 
 */
final class ProfileCOMParser extends AbstractElementParserChar {

    /**
     * Parser that is made current again once the closing profile_COMMON tag is read.
     */
    private LibEffectsParser parentParser = null;
    /**
     * Created on the first extra element and reused through setup for later ones; closed together
     * with this parser.
     */
    private ProfileCOMExtraParser extraParser = null;
    private ProfileCOMMON profileCOM = null;
    /**
     * Set by the technique start tag and cleared by its end tag; chooses between the
     * technique-level and profile-level branches of startElement.
     */
    private boolean isTechnique = false;
    /**
     * True between the start and end tag of phong, blinn, lambert or constant.
     */
    private boolean isShading = false;
    /**
     * True once a known channel start tag sets currColType, until the next end tag seen while
     * shading, or until a param child clears it at its start.
     */
    private boolean isColor = false;
    /**
     * Channel that the next color, float, param or texture child belongs to; reset to NONE after
     * each value is stored.
     */
    private ProfileCOMMON.ColorType currColType = ProfileCOMMON.ColorType.NONE;
    /**
     * Gates characters() so only the text of a color or float value lands in charArray.
     */
    private boolean isCharacters = false;


    /**
     * The 200-char buffer is allocated once per parser instance and kept across setup calls.
     */
    ProfileCOMParser(LibEffectsParser parentParser, ProfileCOMMON profileCOM) {
        super(parentParser.cfp);
        this.parentParser = parentParser;
        this.arrRemaining = 200;
        this.charArray = new char[arrRemaining];
        setup(profileCOM);
    }

    /**
     * Lets one instance be reused for another profile_COMMON by swapping the target and emptying
     * the buffer; the state flags are left as the matching end tags set them.
     */
    void setup(ProfileCOMMON profileCOM) {
        this.profileCOM = profileCOM;
        this.arrPos = 0;
        this.arrRemaining = charArray.length;
    }

    @Override
    void doClose() {
        // The buffer is dropped here, so the parser cannot take more text after closing.
        charArray = null;
        if (extraParser != null) {
            extraParser.doClose();
        }
    }
    
    @Override
    void startElement(String name) {
        // Each start tag empties the buffer, so the text read at a color or float end tag holds
        // only that element's content.
        arrPos = 0;
        arrRemaining = charArray.length;
        if (isTechnique) {
            if (isShading) {
                if (isColor) {
                    // Inside a channel such as diffuse, the child says how the value is given: a
                    // color records F4, maps its optional sid to the channel, then turns on text
                    // buffering.
                    if (name.equals("color")) {
                        profileCOM.colorTypeMap.put(
                            currColType, ProfileCOMMON.ColorValueType.F4);
                        String attr = cfp.xR.getAttributeValue(null, "sid");
                        if (attr != null) {
                            profileCOM.sidColorMap.put(
                                attr, new ProfileCOMMON.ColorElement(attr, currColType));
                        }
                        isCharacters = true;
                    } else if (name.equals("float")) {
                        profileCOM.colorTypeMap.put(
                            currColType, ProfileCOMMON.ColorValueType.F1);
                        String attr = cfp.xR.getAttributeValue(null, "sid");
                        if (attr != null) {
                            profileCOM.sidFloatMap.put(attr, currColType);
                        }
                        isCharacters = true;
                    } else if (name.equals("param")) {
                        profileCOM.colorTypeMap.put(currColType, ProfileCOMMON.ColorValueType.P);
                        profileCOM.paramRefMap.put(currColType, 
                            cfp.xR.getAttributeValue(null, "ref"));
                        isColor = false;
                        currColType = ProfileCOMMON.ColorType.NONE;
                    } else if (name.equals("texture")) {
                        profileCOM.colorTypeMap.put(currColType, ProfileCOMMON.ColorValueType.T);
                        ProfileCOMMON.TextureElement te = new ProfileCOMMON.TextureElement(
                            cfp.xR.getAttributeValue(null, "texture"),
                            cfp.xR.getAttributeValue(null, "texcoord"));
                        profileCOM.texMap.put(currColType, te);
                        currColType = ProfileCOMMON.ColorType.NONE;
                    } else if (name.equals("extra")) {
                        cfp.setNullParser(this, "extra");
                    } else {
                        System.out.println("ProfileCOMParser missing child for shader = " + currColType);
                    }
                } else {
                    // Outside a value child, a start tag picks the color channel; an unknown name
                    // leaves currColType unchanged.
                    if (name.equals("diffuse")) {
                        currColType = ProfileCOMMON.ColorType.DIFFUSE;
                    } else if (name.equals("specular")) {
                        currColType = ProfileCOMMON.ColorType.SPECULAR;
                    } else if (name.equals("shininess")) {
                        currColType = ProfileCOMMON.ColorType.SHININESS;
                    } else if (name.equals("ambient")) {
                        currColType = ProfileCOMMON.ColorType.AMBIENT;
                    } else if (name.equals("emission")) {
                        currColType = ProfileCOMMON.ColorType.EMISSION;
                    } else if (name.equals("transparent")) {
                        // The opaque attribute of transparent is kept on the profile as given, not
                        // per channel.
                        String opaque = cfp.xR.getAttributeValue(null, "opaque");
                        if (opaque != null) {
                            profileCOM.opaque = opaque;
                        }
                        currColType = ProfileCOMMON.ColorType.TRANSPARENT;
                    } else if (name.equals("transparency")) {
                        currColType = ProfileCOMMON.ColorType.TRANSPARENCY;
                    } else if (name.equals("reflective")) {
                        currColType = ProfileCOMMON.ColorType.REFLECTIVE;
                    } else if (name.equals("reflectivity")) {
                        currColType = ProfileCOMMON.ColorType.REFLECTIVITY;
                    } else if (name.equals("index_of_refraction")) {
                        currColType = ProfileCOMMON.ColorType.INDEX_REFRACTION;
                    }
                    
                    // Each recognised channel is added to colorElements, whatever kind of value
                    // follows it.
                    if (currColType != ProfileCOMMON.ColorType.NONE) {
                        isColor = true;
                        profileCOM.colorElements.add(currColType); // remember the color element
                    }
                }
            } else { // tech not shading
                // Technique-level newparams are kept apart from profile-level ones in
                // techSidNParamMap, keyed by sid, and their content is read by the parser cfp
                // installs.
                if (name.equals("newparam")) {
                    NewParam newParam = new NewParam(cfp.xR.getAttributeValue(null, "sid"));
                    profileCOM.techSidNParamMap.put(newParam.getSID(), newParam);
                    cfp.setNSParamParser(this, newParam);
                } else if (name.equals("phong")) {
                    profileCOM.techShading = ProfileCOMMON.Shading.PHONG;
                    isShading = true;
                } else if (name.equals("blinn")) {
                    profileCOM.techShading = ProfileCOMMON.Shading.BLINN;
                    isShading = true;
                } else if (name.equals("lambert")) {
                    profileCOM.techShading = ProfileCOMMON.Shading.LAMBERT;
                    isShading = true;
                } else if (name.equals("constant")) {
                    profileCOM.techShading = ProfileCOMMON.Shading.CONSTANT;
                    isShading = true;
                } else if (name.equals("image")) {
                    ImageC image = new ImageC();
                    image.getAttributes(cfp.xR);
                    profileCOM.imageList.add(image);
                    cfp.setImageParser(this, image);
                } else if (name.equals("asset")) {
                    Asset asset = new Asset();
                    profileCOM.techAsset = asset;
                    cfp.setAssetParser(this, asset);
                } else if (name.equals("extra")) {
                    // One ProfileCOMExtraParser serves every extra element, pointed at the current
                    // profile by setup.
                    if (extraParser == null) {
                        extraParser = new ProfileCOMExtraParser(this, profileCOM);
                    } else {
                        extraParser.setup(profileCOM);
                    }
                    cfp.setParser(extraParser);
                }
            }
        } else { // not in technique
            // Outside the technique, newparams go to commSidNParamMap instead.
            if (name.equals("newparam")) {
                NewParam newParam = new NewParam(cfp.xR.getAttributeValue(null, "sid"));
                profileCOM.commSidNParamMap.put(newParam.getSID(), newParam);
                cfp.setNSParamParser(this, newParam);                
            } else if (name.equals("technique")) {
                // The technique's id and sid are stored as read; either is null when the attribute
                // is absent.
                profileCOM.techId = cfp.xR.getAttributeValue(null, "id");
                profileCOM.techSID = cfp.xR.getAttributeValue(null, "sid");
                isTechnique = true;
            } else if (name.equals("image")) {
                ImageC image = new ImageC();
                image.getAttributes(cfp.xR);
                profileCOM.imageList.add(image);
                cfp.setImageParser(this, image);
            } else if (name.equals("asset")) {
                Asset asset = new Asset();
                profileCOM.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (name.equals("extra")) {
                if (extraParser == null) {
                    extraParser = new ProfileCOMExtraParser(this, profileCOM);
                } else {
                    extraParser.setup(profileCOM);
                }
                cfp.setParser(extraParser);
            }
        }
    }

    @Override
    void characters() throws XMLStreamException{
        // Text outside color and float values, such as whitespace between elements, is skipped.
        if (isCharacters) {
            super.characters();
        }
    }
    
    @Override
    void endElement(String name) {
        if (isShading) {
            if (isColor) {
                if (isCharacters) {
                    // Example: <diffuse><color>0.8 0.2 0.1 1</color></diffuse> stores {0.8, 0.2,
                    // 0.1, 1} under DIFFUSE in float4Map; the target array always has four slots.
                    if (name.equals("color")) {
                        String str = cUtils().trimString(charArray, arrPos);
                        float[] arr = new float[4];
                        cUtils().splitFloatInto(str, arr);
                        profileCOM.float4Map.put(currColType, arr);
                        currColType = ProfileCOMMON.ColorType.NONE;
                        isCharacters = false;
                    } else if (name.equals("float")) {
                        // Float.valueOf throws NumberFormatException if the trimmed text is not a
                        // number, for example when a float element is empty.
                        String str = cUtils().trimString(charArray, arrPos);
                        profileCOM.floatMap.put(currColType, Float.valueOf(str));
                        currColType = ProfileCOMMON.ColorType.NONE;
                        isCharacters = false;
                    }
                }
                // Any end tag reached while isColor is set ends the channel state, so </color>,
                // </float> or </texture> returns to channel selection and the channel's own end
                // tag then matches nothing.
                isColor = false;
            } else if (name.equals("phong")) {
                isShading = false;
            } else if (name.equals("blinn")) {
                isShading = false;
            } else if (name.equals("lambert")) {
                isShading = false;
            } else if (name.equals("constant")) {
                isShading = false;
            }
        } else if (name.equals("technique")) {
            isTechnique = false;
        } else if (name.equals("profile_COMMON")) {
            // Hands the stream back to the effects parser and drops the profile, so this instance
            // holds no target until setup is called again.
            cfp.setParser(parentParser);
            profileCOM = null;
        }
        
    }

}
