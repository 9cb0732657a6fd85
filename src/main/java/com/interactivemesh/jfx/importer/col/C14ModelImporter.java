/*
 * Provides the public Collada import API as a thin wrapper. Every method forwards to one
 * CImporterImpl built with model scope, which holds all settings and results. A caller sets the
 * resource base, crease angle and options, and then calls one of the read methods. It then queries
 * nodes, materials, image paths, viewpoints and asset data, and finally calls clear or close.
 * onFileImported is an empty method that subclasses may override.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.FilePath;
import com.interactivemesh.jfx.importer.ModelImporter;
import com.interactivemesh.jfx.importer.Viewpoint;

import java.io.File;
import java.net.URL;
import java.util.EnumSet;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.paint.PhongMaterial;

/**
 * Imports Collada assets from a Collada file and generates a JavaFX scene graph.
 */
public class C14ModelImporter implements ModelImporter {
    
    /**
     * The importer passes itself to the implementation, and the field is final, so all state lives
     * in this one object.
     */
    private final CImporterImpl importerImpl = new CImporterImpl(this, CImporterImpl.Scope.MODEL);
    
    
    @Override public String getResourceBasePath() {
        return importerImpl.getResourcePath();
    }
    
    @Override public URL getResourceBaseUrl() {
        return importerImpl.getResourceUrl();
    }
    
    
    @Override public void setResourceBasePath(String resourcePath) {
        importerImpl.setResourcePath(resourcePath);
    }
    

    @Override public void setResourceBaseUrl(URL resourceUrl) {
        importerImpl.setResourceUrl(resourceUrl);
    }
    
    
    /**
     * @return the angle that the default SmoothingGroups are based on
     */
    @Override public double getCreaseAngle() {
        return importerImpl.getCreaseAngle();
    }
    
    
    /**
     * Sets the angle that the default SmoothingGroups are based on.
     *
     * @param angle the crease angle
     */
    @Override public void setCreaseAngle(double angle) {
        importerImpl.setCreaseAngle(angle);
    }
    
    
    /**
     * @return A clone of the Collada import options EnumSet or null if no option is set.
     */
    public EnumSet<ColImportOption> getOptions() {
        // An empty option set yields null instead of an empty set; otherwise a clone is returned,
        // so changing it leaves the importer's own options unchanged.
        return (importerImpl.getOptions().isEmpty() ? null : importerImpl.getOptions().clone());
    }
    
    
    /**
     * Both setOptions overloads forward directly: the varargs form takes the options as listed,
     * the other takes an existing EnumSet.
     */
    public void setOptions(ColImportOption... opt) {
        importerImpl.setOptions(opt);
    }
    
    
    public void setOptions(EnumSet<ColImportOption> opt) {
        importerImpl.setOptions(opt);
    }
    
    
    /**
     * The File, String path and URL overloads differ only in how the source is given; each
     * forwards to the matching read of the implementation.
     */
    @Override
    public void read(File file) {
        importerImpl.read(file);
    }
    
    
    @Override
    public void read(String path) {
        importerImpl.read(path);
    }
    
    
    @Override
    public void read(URL url) {
        importerImpl.read(url);
    }

    
    /**
     * The class is not final, so a subclass can override this empty method.
     */
    @Override
    public void onFileImported() {
        //OVERWRITABLE
    }

    
    public ColAsset getAsset() {
        return importerImpl.getAsset();
    }
    
    
    /**
     * Returns the implementation's imported nodes under the ModelImporter method name getImport.
     */
    @Override
    public Node[] getImport() {
        return importerImpl.getImportedNodes();
    }
    
    
    public Map<String, Node> getNamedNodes() {
        return importerImpl.getNamedNodes();
    }
    
    
    @Override
    public Map<String, PhongMaterial> getNamedMaterials() {
        return importerImpl.getNamedMaterials();
    }
    
    
    @Override
    public Map<Image, FilePath> getImageFilePaths() {
        return importerImpl.getImagePaths();
    }
    
    
    public FilePath[] getColladaFilePaths() {
        return importerImpl.getIncludedColladaPaths();
    }
    
    
    public Viewpoint[] getViewpoints() {
        return importerImpl.getViewpoints();
    }
    
    
    @Override
    public void clear() {
        importerImpl.clear();
    }
    
    
    @Override
    public void close() {
        importerImpl.close();
    }

}
