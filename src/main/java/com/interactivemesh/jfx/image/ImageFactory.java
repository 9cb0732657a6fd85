/*
 * Picks a decoder once, at construction: if both JAI classes load, TIFF goes through JAI,
 * otherwise everything goes through ImageIO. readImage and close forward to that choice. An
 * UncheckedIOException thrown during a read is turned back into its checked IOException.
 */
package com.interactivemesh.jfx.image;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javafx.scene.image.Image;

/**
 * Reads an image into a WritableImage. TIFF goes through JAI where its classes load, every other
 * format through ImageIO.
 */
public final class ImageFactory {

    private final ImageFactoryImpl impl;

    public ImageFactory() {
        ImageFactoryImpl factory;
        try {
            // Passing false probes for the class without initializing it; the LinkageError catch
            // covers classes that are found but can't be linked.
            Class.forName("javax.media.jai.JAI", false, ImageFactory.class.getClassLoader());
            Class.forName("com.sun.media.jai.codec.SeekableStream", false, ImageFactory.class.getClassLoader());
            factory = new ImageFactoryJAIImpl();
        } catch (ClassNotFoundException | LinkageError e) {
            factory = new ImageFactoryImpl();
        }
        impl = factory;
    }

    public Image readImage(String ext, URL url) throws IOException {
        try {
            return impl.readImage(ext, url);
        } catch (UncheckedIOException e) {
            // The cause is always an IOException, so callers only ever see the checked form.
            throw e.getCause();
        }
    }

    public void close() {
        impl.close();
    }
}
