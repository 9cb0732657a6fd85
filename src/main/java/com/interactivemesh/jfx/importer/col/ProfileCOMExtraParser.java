/*
 * Reads the children of an extra element inside a common profile and writes two results into the
 * ProfileCOMMON it was set up with: the bump texture from an FCOLLADA technique, and the
 * double-sided flag from a GOOGLEEARTH or MAX3D technique. startElement picks a technique by its
 * profile attribute, and the three technique flags then decide which later elements matter;
 * endElement clears them. Character data is buffered only while a double_sided element is open.
 * When the extra element ends, control goes back to the parent parser and the profile reference is
 * dropped, so setup must be called before the next extra is read.
 */
package com.interactivemesh.jfx.importer.col;

import javax.xml.stream.XMLStreamException;

final class ProfileCOMExtraParser extends AbstractElementParserChar {

    private ProfileCOMParser parentParser = null;
    private ProfileCOMMON profileCOM = null;

    private boolean isFCOLLADA = false;
    private boolean isGOOGLEEARTH = false;
    private boolean isMAX3D = false;

    private boolean isBump = false;

    private boolean isCharacters = false;

    /**
     * The 200-char buffer is allocated once here and reused; setup only resets its position.
     */
    ProfileCOMExtraParser(ProfileCOMParser parser, ProfileCOMMON profileCOM) {
        super(parser.cfp);
        this.parentParser = parser;

        arrRemaining = 200;
        charArray = new char[arrRemaining];

        setup(profileCOM);
    }

    /**
     * Rebinds the parser to another profile and empties the character buffer, so one instance can
     * serve several extra elements.
     */
    void setup(ProfileCOMMON profileCOM) {
        this.profileCOM = profileCOM;

        arrPos = 0;
        arrRemaining = charArray.length;
    }

    void doClose() {
        this.charArray = null;
    }

    void startElement(String elemName) {
        // Each start element empties the buffer, so only text that follows the latest start tag is
        // kept.
        arrPos = 0;
        arrRemaining = charArray.length;

        // Which technique flag is set decides how child elements are read. FCOLLADA stays active
        // until the texture inside bump has been read, or its technique ends.
        if (isFCOLLADA) {
            if (isBump) {
                if (elemName.equals("texture")) {
                    profileCOM.bumpTexture = new ProfileCOMMON.TextureElement(
                            cfp.xR.getAttributeValue(null, "texture"),
                            cfp.xR.getAttributeValue(null, "texcoord"));
                    isBump = false;
                    isFCOLLADA = false;
                }
            } else {
                if (elemName.equals("bump")) {
                    isBump = true;
                }
            }
        } else if (isGOOGLEEARTH) {
            if (elemName.equals("double_sided")) {
                isCharacters = true;
            }
        } else if (isMAX3D) {
            if (elemName.equals("double_sided")) {
                isCharacters = true;
            }
        } else if (elemName.equals("technique")) {
            String profileName = cfp.xR.getAttributeValue(null, "profile");

            if (profileName.equals("FCOLLADA")) {
                isFCOLLADA = true;
            } else if (profileName.equals("GOOGLEEARTH")) {
                isGOOGLEEARTH = true;
            } else if (profileName.equals("MAX3D")) {
                isMAX3D = true;
            }
        } else if (elemName.equals("asset")) {
            Asset asset = new Asset();

            // Parsing of the asset child is handed over together with this parser.
            cfp.setAssetParser(this, asset);
        }
    }

    void characters() throws XMLStreamException {
        if (isCharacters) {
            super.characters();
        }
    }

    void endElement(String elemName) {
        if (isGOOGLEEARTH) {
            if (elemName.equals("double_sided")) {
                String text = cUtils().trimString(charArray, arrPos);

                // Any value other than 1, such as 0 or 2, leaves the material single-sided.
                // Non-numeric text throws NumberFormatException.
                int twoSided = Integer.parseInt(text);
                profileCOM.isDoubleSided = (twoSided == 1);
            }
            // The technique flag is cleared on any end element. The technique is therefore left
            // when its first child closes, or at its own end if it has no children.
            isCharacters = false;
            isGOOGLEEARTH = false;
        } else if (isMAX3D) {
            if (elemName.equals("double_sided")) {
                String text = cUtils().trimString(charArray, arrPos);

                int twoSided = Integer.parseInt(text);
                profileCOM.isDoubleSided = (twoSided == 1);
            }
            isCharacters = false;
            isMAX3D = false;
        } else if (elemName.equals("technique")) {
            // An FCOLLADA technique without a bump texture ends here.
            isBump = false;
            isFCOLLADA = false;
        } else if (elemName.equals("extra")) {
            cfp.setParser(parentParser);

            profileCOM = null;
        }
    }
}
