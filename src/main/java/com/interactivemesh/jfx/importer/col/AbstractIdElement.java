/*
 * An element base that adds an id, which stays null until it is set.
 */
package com.interactivemesh.jfx.importer.col;

abstract class AbstractIdElement extends AbstractElement {

    String id = null;
}
