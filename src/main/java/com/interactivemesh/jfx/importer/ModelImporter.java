/*
 * The contract for model importers: set a resource base and a crease angle, read a model from a
 * file, path or URL, then query the imported nodes, the named materials and the image file paths.
 * clear and close release what was imported.
 */
package com.interactivemesh.jfx.importer;

import java.io.File;
import java.net.URL;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.paint.PhongMaterial;

/**
 * Reads a model file and hands back JavaFX nodes.
 */
public interface ModelImporter {

    String getResourceBasePath();

    URL getResourceBaseUrl();

    void setResourceBasePath(String resourcePath);

    void setResourceBaseUrl(URL resourceUrl);

    double getCreaseAngle();

    void setCreaseAngle(double angle);

    void read(File file);

    void read(String path);

    void read(URL url);

    /**
     * Called once after each successful import.
     */
    void onFileImported();

    Node[] getImport();

    Map<String, PhongMaterial> getNamedMaterials();

    Map<Image, FilePath> getImageFilePaths();

    void clear();

    void close();
}
