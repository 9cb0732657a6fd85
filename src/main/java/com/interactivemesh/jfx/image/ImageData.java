/*
 * Tells whether image bytes sit in a reused array or a mapped buffer.
 */
package com.interactivemesh.jfx.image;

enum ImageData {ARRAY, BUFFER}
