package com.interactivemesh.jfx.importer.col;

import java.util.HashMap;

/**
 * An instance_material: binds the material target to a geometry's material symbol. Its
 * bind_vertex_input elements name the TEXCOORD set that an effect's texcoord semantic uses.
 */
final class InstanceMaterial extends Instance {

    private final HashMap<String, Integer> texCoordSets = new HashMap<>(2);

    InstanceMaterial(String target, String name, String sid, String symbol) {
        super(target, name, sid);
    }

    void addVertexInput(String semantic, String inputSemantic, int inputSet) {
        if (semantic != null && "TEXCOORD".equals(inputSemantic)) {
            texCoordSets.put(semantic, inputSet);
        }
    }

    /**
     * @return the bound TEXCOORD set, or -1 if the semantic isn't bound
     */
    int getTexCoordSet(String semantic) {
        Integer set = texCoordSets.get(semantic);
        return (set == null) ? -1 : set;
    }
}
