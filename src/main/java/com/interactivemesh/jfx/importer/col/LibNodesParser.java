/*
 * Builds NodeC trees from library_visual_scenes and library_nodes. A node start pushes a new
 * NodeC, and while the stack isn't empty each child element is attached to the node on top:
 * transforms gather their text until their end tag, and instances and camera and light urls are
 * recorded. bind_material and asset go to helper parsers. A top-level node goes to the open visual
 * scene, or else to library_nodes. At the library's end tag control returns to the COLLADA parser.
 */
package com.interactivemesh.jfx.importer.col;

import java.util.ArrayDeque;

import javax.xml.stream.XMLStreamException;

/**
 * Handler for library_visual_scenes and library_nodes. Nested nodes are kept on a stack; the
 * transforms of a node are read in document order.
 */
final class LibNodesParser extends AbstractElementParserChar {

    private COLLADAParser colladaParser = null;
    private LibVisualScenes libVisualScenes = null;
    private LibNodes libNodes = null;

    private VisualScene currVisualScene = null;
    /**
     * Open nodes, innermost on top; an empty stack means the element sits at library or
     * visual_scene level.
     */
    private final ArrayDeque<NodeC> nodeStack = new ArrayDeque<>();
    /**
     * Target of a following bind_material; null outside instance_geometry and instance_controller.
     */
    private InstanceBindMaterial currInstance = null;
    /**
     * Non-null only between a transform's start and end tags, which lets characters gather text
     * and makes endElement parse the values.
     */
    private TransformC currTransform = null;

    LibNodesParser(COLLADAParser colladaParser) {
        super(colladaParser.cfp);
        this.colladaParser = colladaParser;
        // Buffer for one transform's text, such as the 16 numbers of a matrix; arrPos and
        // arrRemaining are reset at each transform start.
        arrRemaining = 200;
        charArray = new char[arrRemaining];
    }

    void setup(LibVisualScenes libVisualScenes) {
        this.libVisualScenes = libVisualScenes;
        this.libNodes = null;
    }

    void setup(LibNodes libNodes) {
        this.libNodes = libNodes;
        this.libVisualScenes = null;
    }

    @Override
    void doClose() {
        colladaParser = null;
        charArray = null;
    }

    private NodeC createNode() {
        NodeC node = new NodeC();
        node.id = cfp.xR.getAttributeValue(null, "id");
        node.name = cfp.xR.getAttributeValue(null, "name");
        // Pushed for top-level and child nodes alike, and popped at the node's end tag.
        nodeStack.push(node);
        return node;
    }

    @Override
    void startElement(String name) {
        String url = cfp.xR.getAttributeValue(null, "url");
        if (!nodeStack.isEmpty()) {
            NodeC node = nodeStack.peek();
            // Tags are matched against the enum constant names ignoring case, before any other
            // element name is checked.
            TransformC.Type transformType = getTransformType(name);
            if (transformType != null) {
                currTransform = new TransformC(transformType, cfp.xR.getAttributeValue(null, "sid"));
                // Added in document order, which keeps the order in which the transforms compose.
                node.transformList.add(currTransform);
                arrPos = 0;
                arrRemaining = charArray.length;
            } else if (name.equals("node")) {
                node.childList.add(createNode());
            } else if (name.equals("instance_geometry")) {
                currInstance = new InstanceGeometry(url, cfp.xR.getAttributeValue(null, "name"), cfp.xR.getAttributeValue(null, "sid"));
                node.instGeomList.add((InstanceGeometry) currInstance);
            } else if (name.equals("instance_controller")) {
                currInstance = new InstanceController(url, cfp.xR.getAttributeValue(null, "name"), cfp.xR.getAttributeValue(null, "sid"));
                node.instContrList.add((InstanceController) currInstance);
            } else if (name.equals("bind_material") && currInstance != null) {
                cfp.setBindMaterialParser(this, currInstance);
            } else if (name.equals("instance_node")) {
                node.instNodeList.add(new InstanceNode(url, cfp.xR.getAttributeValue(null, "name"), cfp.xR.getAttributeValue(null, "sid")));
            } else if (name.equals("instance_camera")) {
                node.cameraUrlList.add(url);
            } else if (name.equals("instance_light")) {
                // IGNORE_LIGHTS
                if (cfp.scope.isLight) {
                    // Light urls are kept only when cfp.scope.isLight is set, while camera urls
                    // are always kept.
                    node.lightUrlList.add(url);
                }
            } else if (name.equals("asset")) {
                node.asset = new Asset();
                cfp.setAssetParser(this, node.asset);
            } else if (name.equals("extra")) {
                cfp.setNullParser(this, name);
            }
        } else if (name.equals("node")) {
            NodeC node = createNode();
            if (currVisualScene != null) {
                currVisualScene.nodeList.add(node);
            } else if (libNodes != null) {
                libNodes.nodeList.add(node);
            }
        } else if (name.equals("visual_scene")) {
            currVisualScene = new VisualScene();
            currVisualScene.id = cfp.xR.getAttributeValue(null, "id");
            libVisualScenes.addVisualScene(currVisualScene);
        } else if (name.equals("asset")) {
            Asset asset = new Asset();
            if (currVisualScene != null) {
                currVisualScene.asset = asset;
            } else if (libNodes != null) {
                libNodes.asset = asset;
            } else {
                // With neither a visual scene open nor library_nodes set, the asset belongs to
                // library_visual_scenes.
                libVisualScenes.asset = asset;
            }
            cfp.setAssetParser(this, asset);
        } else if (name.equals("extra") || name.equals("evaluate_scene")) {
            cfp.setNullParser(this, name);
        }
    }

    private static TransformC.Type getTransformType(String name) {
        for (TransformC.Type type : TransformC.Type.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    void characters() throws XMLStreamException {
        // Text is gathered only inside a transform, so other text, such as whitespace between
        // elements, is dropped.
        if (currTransform != null) {
            super.characters();
        }
    }

    @Override
    void endElement(String name) {
        // Any end tag closes an open transform. The value count comes from its type, and
        // splitFloatInto stops at that count, so extra numbers are ignored and missing ones stay
        // 0.
        if (currTransform != null) {
            float[] values = new float[currTransform.valueLength()];
            cUtils().splitFloatInto(cUtils().trimString(charArray, arrPos), values);
            currTransform.setValues(values);
            currTransform = null;
        } else if (name.equals("node")) {
            nodeStack.pop();
        } else if (name.equals("instance_geometry") || name.equals("instance_controller")) {
            currInstance = null;
        } else if (name.equals("visual_scene")) {
            currVisualScene = null;
        } else if (name.equals("library_visual_scenes") || name.equals("library_nodes")) {
            // Returns control to the COLLADA parser and drops both library references; the next
            // library start calls setup again.
            cfp.setParser(colladaParser);
            libVisualScenes = null;
            libNodes = null;
        }
    }
}
