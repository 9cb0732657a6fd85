package com.interactivemesh.jfx.importer.col;

/**
 * An instance that may hold a bind_material: instance_geometry or instance_controller.
 * BindMaterialParser fills it.
 */
abstract class InstanceBindMaterial extends Instance {

    InstanceBindMaterial(String url, String name, String sid) {
        super(url, name, sid);
    }

    abstract void addParam(Param param);

    abstract InstanceMaterial createInstMaterial(String target, String name, String sid, String symbol);
}
