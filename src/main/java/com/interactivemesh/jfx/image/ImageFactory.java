package com.interactivemesh.jfx.image;

import java.io.IOException;
import java.net.URL;

import javafx.scene.image.Image;

public final class ImageFactory {

    public ImageFactory() {
    }

    public Image readImage(String ext, URL url) throws IOException {
        return null;
    }

    public void close() {
    }
}
