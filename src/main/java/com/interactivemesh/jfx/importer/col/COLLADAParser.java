/*
 * Dispatches the elements met directly under the COLLADA root while cfp routes events here. The
 * root's version attribute is stored and asset goes to the asset parser. Each library_* element
 * gets a fresh library object, appended to the matching list of the COLLADA model, and is handed
 * to a child parser of its kind. Inside scene only instance_visual_scene is read, and every
 * unknown element at either level goes to the null parser with its content. setup must run before
 * the first element, and doClose closes each child parser that was created.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * Reads the COLLADA root element with its version and asset and hands each library and the
 * scene to its parser. Anything else is skipped.
 */
final class COLLADAParser extends AbstractElementParser {

    /**
     * The model that startElement fills; setup sets it and doClose nulls it.
     */
    private COLLADA collada = null;
    /**
     * True between the start and end tags of scene, so children of scene are read as scene content
     * rather than as root children.
     */
    private boolean isScene = false;

    /**
     * Each child parser is created on the first library of its kind and reused for later ones,
     * where setup aims it at the new library object.
     */
    private LibImagesParser libImagesParser = null;
    private LibEffectsParser libEffectsParser = null;
    private LibMaterialsParser libMaterialsParser = null;
    private LibGeometriesParser libGeometriesParser = null;
    private LibControllersParser libControllersParser = null;
    private LibCamerasParser libCamerasParser = null;
    private LibLightsParser libLightsParser = null;
    private LibNodesParser libNodesParser = null;

    COLLADAParser(ColladaFileParser cfp) {
        super(cfp);
    }

    void setup(COLLADA collada) {
        this.collada = collada;
        // Clearing the flag keeps a reused parser from starting inside an earlier scene.
        isScene = false;
    }

    @Override
    void doClose() {
        collada = null;
        // Parsers for library kinds that never appeared are still null and are skipped below.
        AbstractElementParser[] parsers = {libImagesParser, libEffectsParser, libMaterialsParser, libGeometriesParser,
            libControllersParser, libCamerasParser, libLightsParser, libNodesParser};
        for (AbstractElementParser parser : parsers) {
            if (parser != null) {
                parser.close();
            }
        }
    }

    @Override
    void startElement(String name) {
        if (isScene) {
            if (name.equals("instance_visual_scene")) {
                // Only the url is kept, so a second instance_visual_scene overwrites the first.
                collada.scene.visualSceneUrl = cfp.xR.getAttributeValue(null, "url");
            } else {
                // Any other scene child is passed to the null parser together with its content.
                cfp.setNullParser(this, name);
            }
        } else if (name.equals("COLLADA")) {
            // The root element itself reaches this method, and only its version attribute is taken
            // from it.
            collada.version = cfp.xR.getAttributeValue(null, "version");
        } else if (name.equals("asset")) {
            cfp.setAssetParser(this, collada.asset);
        } else if (name.equals("library_images")) {
            // Each library element gets its own object, so a file with two library_images adds two
            // entries to the list.
            LibImages lib = new LibImages();
            collada.libImagesList.add(lib);
            if (libImagesParser == null) {
                libImagesParser = new LibImagesParser(this, lib);
            } else {
                libImagesParser.setup(lib);
            }
            cfp.setParser(libImagesParser);
        } else if (name.equals("library_effects")) {
            LibEffects lib = new LibEffects();
            collada.libEffectsList.add(lib);
            if (libEffectsParser == null) {
                libEffectsParser = new LibEffectsParser(this, lib);
            } else {
                libEffectsParser.setup(lib);
            }
            cfp.setParser(libEffectsParser);
        } else if (name.equals("library_materials")) {
            // Materials and geometries receive cfp.scope at construction, unlike the other library
            // kinds.
            LibMaterials lib = new LibMaterials(cfp.scope);
            collada.libMaterialsList.add(lib);
            if (libMaterialsParser == null) {
                libMaterialsParser = new LibMaterialsParser(this, lib);
            } else {
                libMaterialsParser.setup(lib);
            }
            cfp.setParser(libMaterialsParser);
        } else if (name.equals("library_geometries")) {
            LibGeometries lib = new LibGeometries(cfp.scope);
            collada.libGeometriesList.add(lib);
            if (libGeometriesParser == null) {
                libGeometriesParser = new LibGeometriesParser(this, lib);
            } else {
                libGeometriesParser.setup(lib);
            }
            cfp.setParser(libGeometriesParser);
        } else if (name.equals("library_controllers")) {
            LibControllers lib = new LibControllers();
            collada.libControllersList.add(lib);
            if (libControllersParser == null) {
                libControllersParser = new LibControllersParser(this, lib);
            } else {
                libControllersParser.setup(lib);
            }
            cfp.setParser(libControllersParser);
        } else if (name.equals("library_cameras")) {
            LibCameras lib = new LibCameras();
            collada.libCamerasList.add(lib);
            if (libCamerasParser == null) {
                libCamerasParser = new LibCamerasParser(this, lib);
            } else {
                libCamerasParser.setup(lib);
            }
            cfp.setParser(libCamerasParser);
        } else if (name.equals("library_lights")) {
            LibLights lib = new LibLights();
            collada.libLightsList.add(lib);
            if (libLightsParser == null) {
                libLightsParser = new LibLightsParser(this, lib);
            } else {
                libLightsParser.setup(lib);
            }
            cfp.setParser(libLightsParser);
        } else if (name.equals("library_nodes") || name.equals("library_visual_scenes")) {
            // Nodes and visual scenes share one parser, and the overload of setup that is called
            // picks which library it fills while clearing the other.
            if (libNodesParser == null) {
                libNodesParser = new LibNodesParser(this);
            }
            if (name.equals("library_nodes")) {
                LibNodes lib = new LibNodes();
                collada.libNodesList.add(lib);
                libNodesParser.setup(lib);
            } else {
                LibVisualScenes lib = new LibVisualScenes();
                collada.libVisualScenesList.add(lib);
                libNodesParser.setup(lib);
            }
            // The chosen parser keeps control until the end tag of its library, where it calls
            // cfp.setParser(colladaParser).
            cfp.setParser(libNodesParser);
        } else if (name.equals("scene")) {
            // A second scene element replaces the first Scene object.
            collada.scene = new Scene();
            isScene = true;
        } else {
            cfp.setNullParser(this, name);
        }
    }

    @Override
    void endElement(String name) {
        // Only the end of scene changes state here, so root children after the scene are
        // dispatched normally again.
        if (name.equals("scene")) {
            isScene = false;
        }
    }
}
