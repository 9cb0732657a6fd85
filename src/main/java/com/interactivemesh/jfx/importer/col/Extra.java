package com.interactivemesh.jfx.importer.col;

/**
 * An extra element. Its content is skipped by the parsers.
 */
final class Extra extends AbstractIdElement {
}
