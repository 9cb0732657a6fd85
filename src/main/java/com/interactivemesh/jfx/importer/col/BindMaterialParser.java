/*
 * Handles the events inside a bind_material and fills the InstanceBindMaterial given to setup.
 * Params at the top level are added to it. Each instance_material is created on it, and its
 * bind_vertex_input children are attached to that material. technique and extra subtrees are
 * handed to the null parser. At the closing bind_material, control goes back to the parent parser
 * from setup, so setup must come before the events.
 */
package com.interactivemesh.jfx.importer.col;

/**
 * Parses a bind_material into its instance: params, and the instance_material elements of
 * technique_common with their bind_vertex_input. Other techniques and extras are skipped.
 */
final class BindMaterialParser extends AbstractElementParser {

    private AbstractElementParser parentParser = null;
    private InstanceBindMaterial instance = null;
    /**
     * Non-null only between an instance_material's start and end tags, so its children are routed
     * to it.
     */
    private InstanceMaterial currInstMaterial = null;

    BindMaterialParser(ColladaFileParser cfp) {
        super(cfp);
    }

    void setup(AbstractElementParser parentParser, InstanceBindMaterial bm) {
        this.parentParser = parentParser;
        this.instance = bm;
    }

    @Override
    void doClose() {
        parentParser = null;
        instance = null;
    }

    @Override
    void startElement(String name) {
        if (currInstMaterial != null) {
            if (name.equals("bind_vertex_input")) {
                String set = cfp.xR.getAttributeValue(null, "input_set");
                // A missing or empty input_set becomes set 0; any other text must parse as an int,
                // or a NumberFormatException is thrown.
                currInstMaterial.addVertexInput(cfp.xR.getAttributeValue(null, "semantic"),
                        cfp.xR.getAttributeValue(null, "input_semantic"),
                        (set == null || set.isEmpty()) ? 0 : Integer.parseInt(set));
            } else if (name.equals("extra")) {
                // An extra inside an instance_material is skipped whole.
                cfp.setNullParser(this, name);
            }
        } else if (name.equals("param")) {
            Param param = new Param();
            param.name = cfp.xR.getAttributeValue(null, "name");
            param.semantic = cfp.xR.getAttributeValue(null, "semantic");
            param.sid = cfp.xR.getAttributeValue(null, "sid");
            param.type = cfp.xR.getAttributeValue(null, "type");
            instance.addParam(param);
        } else if (name.equals("instance_material")) {
            currInstMaterial = instance.createInstMaterial(cfp.xR.getAttributeValue(null, "target"),
                    cfp.xR.getAttributeValue(null, "name"),
                    cfp.xR.getAttributeValue(null, "sid"),
                    cfp.xR.getAttributeValue(null, "symbol"));
        } else if (name.equals("technique") || name.equals("extra")) {
            // technique_common doesn't match here, so its children reach this parser; other
            // techniques and extras are skipped.
            cfp.setNullParser(this, name);
        }
    }

    @Override
    void endElement(String name) {
        if (name.equals("instance_material")) {
            currInstMaterial = null;
        } else if (name.equals("bind_material")) {
            // Control goes back to the parent parser, and the references are dropped.
            cfp.setParser(parentParser);
            parentParser = null;
            instance = null;
        }
    }
}
