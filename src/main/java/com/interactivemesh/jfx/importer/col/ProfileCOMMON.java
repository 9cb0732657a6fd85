/*
 * Holds one parsed common-profile shading technique and turns it into a JavaFX PhongMaterial. The
 * parser fills the maps: colorElements says which color types were present, and colorTypeMap says
 * how each one is given. float4Map, floatMap, paramRefMap and texMap carry the values. initialize
 * registers the profile and initializes its params, images, asset and extras. fillAppearance then
 * stores the effect's params and writes the colors, textures, bump map and opacity.
 * instanceAppearance can later derive a copy that a SetParam overrides. Param references are
 * resolved in the technique, profile and effect scopes, in that order.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;

final class ProfileCOMMON extends AbstractIdElement {

    /**
     * Params declared at profile level, keyed by sid. This is the second scope that findNewParam
     * searches.
     */
    final HashMap<String, NewParam> commSidNParamMap = new HashMap<String, NewParam>();
    final ArrayList<ImageC> imageList = new ArrayList<ImageC>();

    Asset asset = null;
    Extra extras = null;

    boolean isDoubleSided = false;

    /**
     * Chooses which colors setMaterialColors and instanceAppearance apply. With null, no color is
     * applied at all, only the bump map and opacity.
     */
    Shading techShading = null;
    String techId = null;
    String techSID = null;
    /**
     * Params declared inside the technique, keyed by sid. findNewParam searches these first.
     */
    final HashMap<String, NewParam> techSidNParamMap = new HashMap<String, NewParam>();
    Asset techAsset = null;
    Extra techExtras = null;
    /**
     * Opaque mode read by setTransparency. Any value other than RGB_ZERO is treated as A_ONE.
     */
    String opaque = "A_ONE";

    final HashMap<String, ColorElement> sidColorMap = new HashMap<String, ColorElement>(8);
    final HashMap<String, ColorType> sidFloatMap = new HashMap<String, ColorType>(5);

    /**
     * Color types present in the technique. A type missing here is skipped even if a value map
     * holds an entry for it.
     */
    final EnumSet<ColorType> colorElements = EnumSet.noneOf(ColorType.class);
    /**
     * How each present color type is given. This decides which of the value maps below
     * getColorFloat4 reads.
     */
    final EnumMap<ColorType, ColorValueType> colorTypeMap =
            new EnumMap<ColorType, ColorValueType>(ColorType.class);

    final EnumMap<ColorType, float[]> float4Map =
            new EnumMap<ColorType, float[]>(ColorType.class);
    final EnumMap<ColorType, TextureElement> texMap =
            new EnumMap<ColorType, TextureElement>(ColorType.class);
    final EnumMap<ColorType, Float> floatMap =
            new EnumMap<ColorType, Float>(ColorType.class);
    final EnumMap<ColorType, String> paramRefMap =
            new EnumMap<ColorType, String>(ColorType.class);

    /**
     * Set from an FCOLLADA extra. It is resolved through sampler and surface params to the
     * material's bump map.
     */
    TextureElement bumpTexture = null;

    /**
     * Texture coordinate semantic of the first texture that reached an image. It stays null when
     * no texture was applied.
     */
    private String[] texCoordSemantics = null;

    /**
     * Third lookup scope for findNewParam, replaced on each fillAppearance call.
     */
    private HashMap<String, NewParam> effectSidNParamMap = null;

    private boolean isTransparentTexture = false;

    void initialize(ElementBase parent, ElementCache cache) {
        super.initialize(parent, cache);

        // Only profiles with an id are registered in the cache.
        if (id != null) {
            cache.putProfileCom(id, this);
        }

        if (!commSidNParamMap.isEmpty()) {
            for (NewParam element : commSidNParamMap.values()) {
                element.initialize(parent, cache);
            }
        }
        if (!techSidNParamMap.isEmpty()) {
            for (NewParam element : techSidNParamMap.values()) {
                element.initialize(parent, cache);
            }
        }
        if (!imageList.isEmpty()) {
            for (ImageC element : imageList) {
                element.initialize(parent, cache);
            }
            // Images are initialized once and then removed from the list, so a second initialize
            // does not repeat them.
            imageList.clear();
        }
        if (asset != null) {
            asset.initialize(parent, cache);
        }
        if (extras != null) {
            extras.initialize(parent, cache);
        }
    }

    String[] getTexCoordSemantics() {
        return texCoordSemantics;
    }

    /**
     * The effect-level params become the last lookup scope. Sets nothing when no color element
     * was parsed.
     */
    void fillAppearance(PhongMaterial mat, HashMap<String, NewParam> effectSidNParamMap) {
        this.effectSidNParamMap = effectSidNParamMap;

        if (colorElements.isEmpty()) {
            return;
        }

        setMaterialColors(mat);
    }

    // Returns a copy of the material for the first SetParam that matches a used NewParam,
    // otherwise the given material
    PhongMaterial instanceAppearance(PhongMaterial material, ArrayList<SetParam> setParamList) {
        // Without overrides, the shared material is returned unchanged.
        if (setParamList == null || setParamList.isEmpty()) {
            return material;
        }

        PhongMaterial copiedMaterial = null;

        final Set<Map.Entry<ColorType, String>> set = paramRefMap.entrySet();

        // Each SetParam must match a reachable NewParam in type, and also in matrix type if it has
        // one. Mismatches are logged and skipped.
        for (SetParam setParam : setParamList) {
            String ref = setParam.getRef();
            NewParam newParam = findNewParam(ref);

            if (newParam == null) {
                System.out.println(
                        "ProfileCOMMON.instanceAppearance NewParam is null for SetParam ref = "
                        + ref);
                continue;
            }

            if (setParam.getType() != newParam.getType()) {
                System.out.println(
                        "ProfileCOMMON.instanceAppearance NewParam is of diff type for SetParam ref = "
                        + ref + " : types = " + newParam.getType() + " / " + setParam.getType());
                continue;
            }

            ParamFX.NewSetMatrix setMatType = setParam.getMatrixType();

            // A SetParam matrix type of NONE or UNSUPPORTED skips the matrix comparison.
            if (setMatType != ParamFX.NewSetMatrix.NONE
                    && setMatType != ParamFX.NewSetMatrix.UNSUPPORTED
                    && setMatType != newParam.getMatrixType()) {
                System.out.println(
                        "ProfileCOMMON.instanceAppearance NewParam is of diff MatType for SetParam ref = "
                        + ref + " : MatTypes = " + newParam.getMatrixType() + " / " + setMatType);
                continue;
            }

            EnumMap<ColorType, SetParam> setParamMap =
                    new EnumMap<ColorType, SetParam>(ColorType.class);

            // Collects every color type whose param reference equals this ref. For example, if
            // both DIFFUSE and SPECULAR point to sid c1, both are overridden.
            for (Map.Entry<ColorType, String> elem : set) {
                if (ref.equals(elem.getValue())) {
                    setParamMap.put(elem.getKey(), setParam);
                }
            }

            if (setParamMap.isEmpty()) {
                System.out.println(
                        "ProfileCOMMON.instanceAppearance found NewParam is not used by any ColorType for SetParam ref = "
                        + ref);
                continue;
            }

            // The copy is made once and takes over the maps, colors and specular power. When no
            // SetParam applies, no copy exists.
            if (copiedMaterial == null) {
                copiedMaterial = new PhongMaterial();

                copiedMaterial.setBumpMap(material.getBumpMap());
                copiedMaterial.setDiffuseMap(material.getDiffuseMap());
                copiedMaterial.setSelfIlluminationMap(material.getSelfIlluminationMap());
                copiedMaterial.setSpecularMap(material.getSpecularMap());

                copiedMaterial.setDiffuseColor(material.getDiffuseColor());
                copiedMaterial.setSpecularColor(material.getSpecularColor());
                copiedMaterial.setSpecularPower(material.getSpecularPower());
            }

            float[] dummyFloat4 = new float[4];

            // Each color type that refers to the param is set on the copy as setMaterialColors
            // sets it, with the SetParam's floats in place of the NewParam's. The alpha that
            // setTransparency gave stays.
            double opacity = copiedMaterial.getDiffuseColor().getOpacity();

            for (Map.Entry<ColorType, SetParam> elem : setParamMap.entrySet()) {
                ColorType type = elem.getKey();
                float[] floats = setParam.getFloats();
                // An unsupported float type leaves the SetParam without values.
                if (floats == null) {
                    continue;
                }

                // At most four floats are used. A shorter array leaves the remaining entries of
                // dummyFloat4 as they were.
                for (int i = 0; i < Math.min(4, floats.length); i++) {
                    // Colors are kept within 0 and 1 as getColorFloat4 keeps them
                    if (type == ColorType.SHININESS) {
                        dummyFloat4[i] = floats[i];
                    } else {
                        dummyFloat4[i] = Math.max(0f, Math.min(1f, floats[i]));
                    }
                }

                // The branching is the same as in setMaterialColors. CONSTANT shows emission as
                // the diffuse color, the other three shadings sum diffuse and emission, and only
                // PHONG and BLINN take specular and shininess.
                if (techShading == Shading.CONSTANT) {
                    if (type == ColorType.EMISSION) {
                        copiedMaterial.setDiffuseColor(
                                Color.color(dummyFloat4[0], dummyFloat4[1], dummyFloat4[2], opacity));
                    }
                } else {
                    if (techShading == Shading.PHONG || techShading == Shading.BLINN
                            || techShading == Shading.LAMBERT) {
                        if (type == ColorType.DIFFUSE || type == ColorType.EMISSION) {
                            // Diffuse plus emission, with PhongMaterial's white where the diffuse
                            // is a texture
                            float[] diffuse = {1, 1, 1, 1};
                            float[] emission = {0, 0, 0, 0};

                            if (setParamMap.containsKey(ColorType.DIFFUSE)) {
                                System.arraycopy(dummyFloat4, 0, diffuse, 0, 4);
                            } else if (colorElements.contains(ColorType.DIFFUSE)) {
                                // A value that is not overridden comes from the technique's own
                                // color, resolved the same way setMaterialColors resolves it.
                                getColorFloat4(diffuse, ColorType.DIFFUSE, colorTypeMap.get(ColorType.DIFFUSE), 4);
                            }
                            if (setParamMap.containsKey(ColorType.EMISSION)) {
                                System.arraycopy(dummyFloat4, 0, emission, 0, 4);
                            } else if (colorElements.contains(ColorType.EMISSION)) {
                                getColorFloat4(emission, ColorType.EMISSION, colorTypeMap.get(ColorType.EMISSION), 4);
                            }
                            // Each channel is capped at 1. For example, diffuse 0.8 plus emission
                            // 0.5 gives 1.
                            copiedMaterial.setDiffuseColor(Color.color(
                                    Math.min(1, diffuse[0] + emission[0]),
                                    Math.min(1, diffuse[1] + emission[1]),
                                    Math.min(1, diffuse[2] + emission[2]), opacity));
                        }
                        if (techShading == Shading.PHONG || techShading == Shading.BLINN) {
                            if (type == ColorType.SPECULAR) {
                                copiedMaterial.setSpecularColor(
                                        Color.color(dummyFloat4[0], dummyFloat4[1], dummyFloat4[2]));
                            } else if (type == ColorType.SHININESS && dummyFloat4[0] >= 0) {
                                copiedMaterial.setSpecularPower(Math.max(1f,
                                        (dummyFloat4[0] < 1.0) ? dummyFloat4[0] * 128 : dummyFloat4[0]));
                            }
                        }
                    }
                }
            }

            // Only the first applicable SetParam is applied; later ones are not examined.
            break;
        }

        return (copiedMaterial == null) ? material : copiedMaterial;
    }

    /**
     * Writes the technique's colors onto mat by shading type, then the bump map, then opacity.
     * setTransparency comes last because it only replaces the alpha of the diffuse color that the
     * earlier steps set with full opacity.
     */
    private void setMaterialColors(PhongMaterial mat) {
        float[] dummyFloat4 = new float[4];

        if (techShading == Shading.CONSTANT) {
            if (colorElements.contains(ColorType.EMISSION)) {
                ColorValueType colType = colorTypeMap.get(ColorType.EMISSION);

                // CONSTANT shading is shown through the diffuse slot. A texture emission becomes
                // the diffuse map, and a color emission becomes the diffuse color.
                if (colType == ColorValueType.T) {
                    TextureElement tex = texMap.get(ColorType.EMISSION);

                    if (!isTransparentTexture) {
                        setTexture(mat, ColorType.DIFFUSE, tex);
                    }
                } else {
                    if (getColorFloat4(dummyFloat4, ColorType.EMISSION, colType, 4)) {
                        mat.setDiffuseColor(
                                Color.color(dummyFloat4[0], dummyFloat4[1], dummyFloat4[2]));
                    } else {
                        System.out.println(
                                "ProfileCOMMON CONSTANT : no EMISSION color found, colType = "
                                + colType);
                    }
                }
            }
        } else if (techShading == Shading.PHONG || techShading == Shading.BLINN
                || techShading == Shading.LAMBERT) {
            // Emission is resolved first but applied after the diffuse. A texture emission makes
            // getColorFloat4 return false, so it is not added.
            boolean emissionFound = false;
            float[] emissionFloat4 = new float[4];

            if (colorElements.contains(ColorType.EMISSION)) {
                ColorValueType colType = colorTypeMap.get(ColorType.EMISSION);

                if (getColorFloat4(emissionFloat4, ColorType.EMISSION, colType, 4)) {
                    emissionFound = true;
                }
            }
            if (colorElements.contains(ColorType.DIFFUSE)) {
                ColorValueType colType = colorTypeMap.get(ColorType.DIFFUSE);

                if (colType == ColorValueType.T) {
                    TextureElement tex = texMap.get(ColorType.DIFFUSE);

                    if (!isTransparentTexture) {
                        setTexture(mat, ColorType.DIFFUSE, tex);
                    }
                } else {
                    if (getColorFloat4(dummyFloat4, ColorType.DIFFUSE, colType, 4)) {
                        mat.setDiffuseColor(
                                Color.color(dummyFloat4[0], dummyFloat4[1], dummyFloat4[2]));
                    } else {
                        System.out.println(
                                "ProfileCOMMON : no DIFFUSE color found, colType = " + colType);
                    }
                }
            }

            // Emission is added to the diffuse color
            if (emissionFound) {
                // With a diffuse texture, the diffuse color is still the material's current one,
                // and emission is added to it. For example, (0.6, 0.2, 0) plus (0.5, 0.1, 0) gives
                // (1, 0.3, 0).
                Color color = mat.getDiffuseColor();
                mat.setDiffuseColor(Color.color(
                        Math.min(1, color.getRed() + emissionFloat4[0]),
                        Math.min(1, color.getGreen() + emissionFloat4[1]),
                        Math.min(1, color.getBlue() + emissionFloat4[2])));
            }

            if (techShading == Shading.PHONG || techShading == Shading.BLINN) {
                if (colorElements.contains(ColorType.SPECULAR)) {
                    ColorValueType colType = colorTypeMap.get(ColorType.SPECULAR);

                    if (colType == ColorValueType.T) {
                        TextureElement tex = texMap.get(ColorType.SPECULAR);
                        setTexture(mat, ColorType.SPECULAR, tex);
                    } else {
                        if (getColorFloat4(dummyFloat4, ColorType.SPECULAR, colType, 4)) {
                            mat.setSpecularColor(
                                    Color.color(dummyFloat4[0], dummyFloat4[1], dummyFloat4[2]));
                        } else {
                            System.out.println(
                                    "ProfileCOMMON : no SPECULAR color found, colType = " + colType);
                        }
                    }
                }

                if (colorElements.contains(ColorType.SHININESS)) {
                    ColorValueType colType = colorTypeMap.get(ColorType.SHININESS);

                    // Shininess needs one float. A one-float request from F1 or a param is not
                    // clamped, so values above 1 keep their size.
                    if (getColorFloat4(dummyFloat4, ColorType.SHININESS, colType, 1)) {
                        float shininess = dummyFloat4[0];

                        // Negative shininess leaves the specular power as it was. Values of 1 and
                        // above are used as given, so 0.5 becomes 64 and 20 stays 20.
                        if (shininess >= 0) {
                            if (shininess < 1.0) {
                                // map to range [1, 128]
                                shininess = Math.max(1f, shininess * 128); // shininess mustn't be 0
                            }
                            mat.setSpecularPower(shininess);
                        }
                    }
                }
            }
        }

        // The bump texture goes from its sampler param to a surface param, and then to the cached
        // image of the surface's initFrom reference.
        if (bumpTexture != null) {
            Sampler sampler = getSampler(bumpTexture.sampler2DRef);

            if (sampler != null) {
                Surface surface = getSurface(sampler.surfaceSID);

                if (surface != null) {
                    if (surface.initFrom == null) {
                        System.out.println("ProfileCOMMON bumpTexture : no initFrom !!");
                    } else {
                        Surface.InitFrom initFrom = surface.initFrom;
                        Image image = cache.getImage(initFrom.ref).getImage();
                        mat.setBumpMap(image);
                    }
                }
            }
        }

        setTransparency(mat);
    }

    /**
     * The diffuse color's opacity follows the opaque mode: A_ONE takes transparent's alpha times
     * transparency, RGB_ZERO one minus its luminance times transparency. Without a transparent
     * color (none, or a texture) the material stays opaque. transparency defaults to 1.
     */
    private void setTransparency(PhongMaterial mat) {
        // For example, A_ONE with transparent alpha 0.8 and transparency 0.5 gives an opacity of
        // 0.4. RGB_ZERO with transparent (1, 1, 1), whose luminance is 1, and transparency 0.5
        // gives 1 - 0.5 = 0.5.
        float[] transparent = {0, 0, 0, 1};
        float[] transparency = {1};
        if (!colorElements.contains(ColorType.TRANSPARENT)
                || !getColorFloat4(transparent, ColorType.TRANSPARENT, colorTypeMap.get(ColorType.TRANSPARENT), 4)) {
            return;
        }
        if (colorElements.contains(ColorType.TRANSPARENCY)) {
            getColorFloat4(transparency, ColorType.TRANSPARENCY, colorTypeMap.get(ColorType.TRANSPARENCY), 1);
        }
        double opacity = "RGB_ZERO".equals(opaque)
                ? 1 - (0.212671 * transparent[0] + 0.715160 * transparent[1] + 0.072169 * transparent[2]) * transparency[0]
                : transparent[3] * transparency[0];
        // A flag on base inverts the result, so 0.4 becomes 0.6.
        if (base.isReverseTransparence) {
            opacity = 1 - opacity;
        }
        Color c = mat.getDiffuseColor();
        // Opacity is clamped to the range 0 to 1, and only the alpha of the current diffuse color
        // changes.
        mat.setDiffuseColor(Color.color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(1, opacity))));
    }

    /**
     * Follows the chain from sampler param to surface param to cached image. A missing link, or a
     * surface initialized as null, leaves the material as it was. Only DIFFUSE and SPECULAR have a
     * map slot.
     */
    private void setTexture(PhongMaterial mat, ColorType colType, TextureElement tex) {
        Sampler sampler = getSampler(tex.sampler2DRef);
        if (sampler == null) {
            return;
        }

        Surface surface = getSurface(sampler.surfaceSID);
        if (surface == null) {
            return;
        }

        if (surface.isInitAsNull) {
            return;
        }

        if (surface.initFrom == null) {
            System.out.println("ProfileCOMMON setTexture : no initFrom !!");
            return;
        }

        Surface.InitFrom initFrom = surface.initFrom;

        Image image = cache.getImage(initFrom.ref).getImage();
        if (texCoordSemantics == null) {
            texCoordSemantics = new String[] {tex.texcoordSem}; // the first texture's, the mesh has one set
        }

        if (colType == ColorType.DIFFUSE) {
            mat.setDiffuseMap(image);
        } else if (colType == ColorType.SPECULAR) {
            mat.setSpecularMap(image);
        } else {
            System.out.println("ProfileCOMMON setTexture : not supported colType = " + colType);
        }
    }

    /**
     * Copies at most 4 floats into color. Entries past the source length keep their old contents.
     * Colors, given or through a param, are kept within 0 and 1, e.g. (1.2, 0.5, -0.3, 1) becomes
     * (1, 0.5, 0, 1). Returns false for textures or unresolved params.
     */
    private boolean getColorFloat4(float[] color, ColorType colType, ColorValueType valueType, int nbFloats) {
        float[] floats = null;

        // F1 yields a single float, so only color[0] is written.
        if (valueType == ColorValueType.F4) {
            floats = float4Map.get(colType);
        } else if (valueType == ColorValueType.F1) {
            floats = new float[1];
            floats[0] = floatMap.get(colType);
        } else if (valueType == ColorValueType.P) {
            String ref = paramRefMap.get(colType);
            floats = getParamF1OrF4(ref, nbFloats);
        }

        if (floats != null) {
            int floatLength = Math.min(4, floats.length);

            for (int i = 0; i < floatLength; i++) {
                color[i] = floats[i];
            }

            // Clamping applies to four-float colors and to anything requested as four floats. A
            // one-float request from F1 or a param stays raw.
            if (valueType == ColorValueType.F4 || nbFloats == 4) {
                for (int i = 0; i < floatLength; i++) {
                    if (color[i] > 1f) {
                        color[i] = 1f;
                    } else if (color[i] < 0f) {
                        color[i] = 0f;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Searches the technique's params, then the profile's, then the effect's. The first hit wins,
     * so a technique param hides a profile param with the same sid.
     */
    private NewParam findNewParam(String ref) {
        NewParam newParam = techSidNParamMap.get(ref);

        if (newParam == null) {
            newParam = commSidNParamMap.get(ref);

            if (newParam == null) {
                newParam = effectSidNParamMap.get(ref);
            }
        }
        return newParam;
    }

    /**
     * Returns the param's floats only for a float-typed param. Otherwise it logs and returns null,
     * which getColorFloat4 reports as not found.
     */
    private float[] getParamF1OrF4(String ref, int nbFloats) {
        float[] floats = null;

        NewParam newParam = findNewParam(ref);

        if (newParam == null) {
            System.out.println("ProfileCOMMON : float NewParam not found for ref = " + ref);
        } else {
            if (newParam.getType() != ParamFX.NewSetType.F) {
                System.out.println("ProfileCOMMON : NewParam doesn't match for ref = " + ref);
                System.out.println(" - NewParam searched : newParam.type = " + ParamFX.NewSetType.F);
                System.out.println(" - NewParam found    : newParam.type = " + newParam.getType());
            } else {
                floats = newParam.getFloats();
            }
        }
        return floats;
    }

    /**
     * Same lookup as getParamF1OrF4, but for sampler params. Returns null when the ref is missing
     * or has another type.
     */
    private Sampler getSampler(String ref) {
        Sampler sampler = null;

        NewParam newParam = findNewParam(ref);

        if (newParam == null) {
            System.out.println("ProfileCOMMON : Sampler NewParam not found for ref = " + ref);
        } else {
            if (newParam.getType() != ParamFX.NewSetType.SA) {
                System.out.println("ProfileCOMMON : Sampler NewParam doesn't match for ref = " + ref);
                System.out.println(" - NewParam searched : newParam.type = " + ParamFX.NewSetType.SA);
                System.out.println(" - NewParam found    : newParam.type = " + newParam.getType());
            } else {
                sampler = newParam.getSampler();
            }
        }
        return sampler;
    }

    /**
     * Same lookup again, for surface params.
     */
    private Surface getSurface(String ref) {
        Surface surface = null;

        NewParam newParam = findNewParam(ref);

        if (newParam == null) {
            System.out.println("ProfileCOMMON : Surface NewParam not found for ref = " + ref);
        } else {
            if (newParam.getType() != ParamFX.NewSetType.SU) {
                System.out.println("ProfileCOMMON : Surface NewParam doesn't match for ref = " + ref);
                System.out.println(" - NewParam searched : newParam.type = " + ParamFX.NewSetType.SU);
                System.out.println(" - NewParam found    : newParam.type = " + newParam.getType());
            } else {
                surface = newParam.getSurface();
            }
        }
        return surface;
    }

    static enum Shading {

        BLINN,
        CONSTANT,
        LAMBERT,
        PHONG;
    }

    /**
     * Color types of a common-profile technique. Only EMISSION, DIFFUSE, SPECULAR, SHININESS,
     * TRANSPARENT and TRANSPARENCY are applied to the material here.
     */
    static enum ColorType {

        NONE,
        AMBIENT,
        EMISSION,
        DIFFUSE,
        SHININESS,
        SPECULAR,
        TRANSPARENT,
        TRANSPARENCY,
        REFLECTIVE,
        REFLECTIVITY,
        INDEX_REFRACTION;
    }

    /**
     * How a color type's value is given: F4 is four floats in float4Map, F1 is one float in
     * floatMap, P is a param sid in paramRefMap, and T is a texture in texMap.
     */
    static enum ColorValueType {

        F4,
        F1,
        P,
        T;
    }

    /**
     * Pairs a color element's sid with its color type.
     */
    static final class ColorElement implements SID {

        private String sid = null;

        private ColorType colType = null;

        ColorElement(String sid, ColorType colType) {
            this.sid = sid;
            this.colType = colType;
        }

        public String getSID() {
            return sid;
        }
    }

    /**
     * A texture reference holding the sampler param sid and the texture coordinate semantic, which
     * ProfileCOMExtraParser reads from the texture and texcoord attributes.
     */
    static final class TextureElement {

        private String sampler2DRef = null;
        private String texcoordSem = null;

        TextureElement(String sampler2DRef, String texcoordSem) {
            this.sampler2DRef = sampler2DRef;
            this.texcoordSem = texcoordSem;
        }
    }
}
