package com.interactivemesh.jfx.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

import javafx.scene.image.WritableImage;

class ImageFactoryImpl {

    byte[] currImageArray = null;
    int currImageArrayLimit = 0;
    ByteBuffer currImageBuffer = null;

    WritableImage readImage(String ext, URL url) throws IOException {
        return null;
    }

    void close() {
    }

    ImageData setupImageBuffer(URL url) throws IOException {
        return null;
    }

    WritableImage bImageToWImage(BufferedImage bImage) {
        return null;
    }
}
