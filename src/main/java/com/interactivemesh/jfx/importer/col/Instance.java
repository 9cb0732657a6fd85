package com.interactivemesh.jfx.importer.col;

/**
 * An instance_* element: the url of what it instances, with its own name and sid.
 */
abstract class Instance extends AbstractElement {

    String url = null;
    String name = null;
    String sid = null;

    Instance(String url, String name, String sid) {
        this.url = url;
        this.name = name;
        this.sid = sid;
    }
}
