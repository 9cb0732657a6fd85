/*
 * Builds LightC objects from the library_lights section of a COLLADA stream. A light's type
 * element (ambient, directional, point or spot) sets the type and opens a state in which every
 * child element's text is buffered. At each child's end tag the text becomes a color triple or a
 * single float. The sid attributes of those children are stored alongside the values. technique,
 * asset and extra are delegated or skipped, and closing library_lights returns control to the main
 * parser.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

final class LibLightsParser extends AbstractElementParserChar {
    
    private COLLADAParser colladaParser = null;
    private LibLights libLights = null;
    
    /**
     * isLight marks the inside of a light element and isLightType the inside of its type element.
     * isCharacter marks the inside of a leaf value element under the type element.
     */
    private boolean isLight = false;
    private LightC currLight = null;
    private boolean isLightType = false;
    private boolean isCharacter = false;
    
    LibLightsParser(COLLADAParser colladaParser, LibLights libLights) {
        super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        this.libLights = libLights;
        // The text buffer starts at 200 chars, which is enough for the short color and attenuation
        // values.
        super.arrRemaining = 200;
        super.charArray = new char[arrRemaining];
    }
    
    /**
     * Lets the same instance read a further library_lights element. Only the buffer position and
     * free count are reset.
     */
    void setup(LibLights libLights) {
        this.libLights = libLights;
        super.arrPos = 0;
        super.arrRemaining = charArray.length;
    }
    
    @Override
    void doClose() {
        colladaParser = null;
        charArray = null;
    }
    
    @Override
    void startElement(String elementName) {
        if (isLight) {
            if (isLightType) {
                
                if (elementName.equals("color")) {
                    currLight.colorSID = cfp.xR.getAttributeValue(null, "sid");
                } else if ((currLight.lightType == LightC.Type.POINT) ||
                           (currLight.lightType == LightC.Type.SPOT)) { // others should not have att data
                    if (elementName.equals("constant_attenuation")) {
                        currLight.constAttSID = cfp.xR.getAttributeValue(null, "sid");
                    } else if (elementName.equals("linear_attenuation")) {
                        currLight.linearAttSID = cfp.xR.getAttributeValue(null, "sid");
                    } else if (elementName.equals("quadratic_attenuation")) {
                        currLight.quadAttSID = cfp.xR.getAttributeValue(null, "sid");
                    } else if (elementName.equals("zfar")) {
                        currLight.zFarSID = cfp.xR.getAttributeValue(null, "sid");
                    } else if (elementName.equals("falloff_angle")) {
                        currLight.angleSID = cfp.xR.getAttributeValue(null, "sid");
                    } else if (elementName.equals("falloff_exponent")) {
                        currLight.exponentSID = cfp.xR.getAttributeValue(null, "sid");
                    }
                }
                
                // Every child of a type element starts buffering, whatever its name. Which value
                // it fills is decided at its end tag.
                isCharacter = true;
                arrPos = 0;
                arrRemaining = charArray.length;
                
            } else if (elementName.equals("ambient")) {
                currLight.lightType = LightC.Type.AMBIENT;
                isLightType = true;
            } else if (elementName.equals("directional")) {
                currLight.lightType = LightC.Type.DIRECTIONAL;
                isLightType = true;
            } else if (elementName.equals("point")) { // COMMON specific
                currLight.lightType = LightC.Type.POINT;
                isLightType = true;
            } else if (elementName.equals("spot")) { // COMMON specific
                currLight.lightType = LightC.Type.SPOT;
                isLightType = true;
            } else if (elementName.equals("technique")) {
                // Vendor techniques are reported with their profile attribute and skipped whole.
                System.out.println("LibLightsParser light : technique not supported, profil = "+
                        cfp.xR.getAttributeValue(null, "profile"));
                cfp.setNullParser(this, elementName);
            } else if (elementName.equals("asset")) {
                Asset asset = new Asset();
                currLight.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) {
                cfp.setNullParser(this, elementName);
            }
            
        } else {
            
            if (elementName.equals("light")) {
                currLight = new LightC();
                currLight.id = cfp.xR.getAttributeValue(null, "id");
                currLight.name = cfp.xR.getAttributeValue(null, "name");
                libLights.addLight(currLight);
                isLight = true;
            } else if (elementName.equals("asset")) {
                Asset asset = new Asset();
                libLights.asset = asset;
                cfp.setAssetParser(this, asset);
            } else if (elementName.equals("extra")) {
                cfp.setNullParser(this, elementName);
            }
            
        }
    }
    
    @Override
    void characters() throws XMLStreamException {
        // Only text inside a value element is buffered.
        if (isCharacter) super.characters();
    }
    
    @Override
    void endElement(String elementName) {
        // While inside a type element, a set isCharacter means a value child is closing. Otherwise
        // the type element itself is closing.
        if (isLightType) {
            if (isCharacter) {
                String str = cUtils().trimString(charArray, arrPos);
                if (elementName.equals("color")) {
                    float[] rgb = new float[3];
                    // A color is split into three floats, for example "1 0.5 0" giving {1, 0.5,
                    // 0}.
                    cUtils().splitFloatInto(str, rgb);
                    currLight.color = rgb;
                } else if ((currLight.lightType == LightC.Type.POINT) ||
                           (currLight.lightType == LightC.Type.SPOT)) { // others should not have att data
                    // For a point or spot light, any other value child is parsed as a single float
                    // before its name is matched. Text that is not a number throws
                    // NumberFormatException.
                    float val = Float.parseFloat(str);
                    if (elementName.equals("constant_attenuation")) {
                        currLight.constantAttenuation = val;
                    } else if (elementName.equals("linear_attenuation")) {
                        currLight.linearAttenuation = val;
                    } else if (elementName.equals("quadratic_attenuation")) {
                        currLight.quadraticAttenuation = val;
                    } else if (elementName.equals("zfar")) {
                        currLight.zFar = val;
                    } else if (elementName.equals("falloff_angle")) {
                        currLight.falloffAngle = val;
                    } else if (elementName.equals("falloff_exponent")) {
                        currLight.falloffExponent = val;
                    }
                }
                // Clearing the flag makes the next end tag without buffered text close the type
                // element.
                isCharacter = false;
            } else if (elementName.equals("ambient")) {
                isLightType = false;
            } else if (elementName.equals("directional")) {
                isLightType = false;
            } else if (elementName.equals("point")) {
                isLightType = false;
            } else if (elementName.equals("spot")) {
                isLightType = false;
            }
        } else if (elementName.equals("light")) {
            // Leaving the light clears the current light, so later tags are read as library-level
            // children.
            currLight = null;
            isLight = false;
        } else if (elementName.equals("library_lights")) {
            // Returns control to the main COLLADA parser and drops the reference to the finished
            // library.
            cfp.setParser(colladaParser);
            libLights = null;
        }
    }

}
