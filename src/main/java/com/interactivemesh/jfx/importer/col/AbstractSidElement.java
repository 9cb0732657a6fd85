/*
 * An element base holding a sid and exposing it through SID.
 */
package com.interactivemesh.jfx.importer.col;

abstract class AbstractSidElement extends AbstractElement implements SID {

    String sid = null;

    @Override
    public String getSID() {
        return sid;
    }
}
