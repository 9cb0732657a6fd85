/*
 * Registry of the parsed COLLADA elements of one document. It keeps one map per element kind,
 * keyed by id, plus an image-to-file-path map and reference counts per node. Every lookup takes a
 * URL. "#id" and a bare "id" resolve in this cache, while "path#id" asks the owning importer for
 * the cache of the document at that path, relative to this cache's base URL, and reads that
 * cache's map. Elements register themselves with their bare id. The clear method calls clear on
 * cached images, effects and geometries before emptying the maps, and simply empties the other
 * maps.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.FilePath;

import java.util.HashMap;
import java.util.IdentityHashMap;

import javafx.scene.image.Image;

final class ElementCache {

    // Key=Image value=FilePath
    private final IdentityHashMap<Image, FilePath> imagePaths = new IdentityHashMap<>();

    private final HashMap<String, CameraC> cameraMap = new HashMap<>(8);
    private final HashMap<String, Controller> contrlMap = new HashMap<>();
    private final HashMap<String, ImageC> imageCMap = new HashMap<>();
    private final HashMap<String, Effect> effectMap = new HashMap<>();
    private final HashMap<String, Geometry> geomMap = new HashMap<>();
    private final HashMap<String, LightC> lightMap = new HashMap<>(8);
    private final HashMap<String, Material> materialMap = new HashMap<>();
    private final HashMap<String, NodeC> nodeMap = new HashMap<>();
    private final HashMap<String, ProfileCOMMON> profileComMap = new HashMap<>();
    private final HashMap<String, Source> sourceMap = new HashMap<>();
    private final HashMap<String, VisualScene> visSceneMap = new HashMap<>(2);

    private final HashMap<String, ValueArray> valueArrayMap = new HashMap<>();

    private final HashMap<String, Vertices> verticesMap = new HashMap<>();

    // referencing nodes and their counts
    private final HashMap<String, Integer> nodeRefCounts = new HashMap<>();

    /**
     * Null until setBaseURL is called. It is combined with the path part of external URLs to find
     * referenced caches.
     */
    private CImporterImpl.BaseURL baseUrl = null;

    private CImporterImpl cImporter = null;

    ElementCache(final CImporterImpl cImporter) { this.cImporter = cImporter; }

    void clear() {
        imagePaths.clear();
        cameraMap.clear();
        contrlMap.clear();

        // Cached images, effects and geometries release their own data before their maps are
        // emptied.
        if (!imageCMap.isEmpty()) {
            for (ImageC imgc : imageCMap.values()) { imgc.clear(); }
            this.imageCMap.clear();
        }

        if (!effectMap.isEmpty()) {
            for (Effect effect : effectMap.values()) { effect.clear(); }
            this.effectMap.clear();
        }

        if (!geomMap.isEmpty()) {
            for (Geometry geom : geomMap.values()) { geom.clear(); }
            this.geomMap.clear();
        }

        lightMap.clear();
        materialMap.clear();
        nodeMap.clear();
        profileComMap.clear();
        sourceMap.clear();
        visSceneMap.clear();

        valueArrayMap.clear();
        verticesMap.clear();

        nodeRefCounts.clear();
    }

    CImporterImpl.BaseURL getBaseURL() { return this.baseUrl; }

    void setBaseURL(final CImporterImpl.BaseURL newBaseUrl) { this.baseUrl = newBaseUrl; }

    /**
     * The url must be non-null. The idx <= 0 case covers both "#n1" (idx 0) and "n1" (idx -1), and
     * substring(idx + 1) yields "n1" in either case. For "lib.dae#n1" (idx 7), the count goes into
     * the cache for "lib.dae".
     */
    void increaseNodeRefCt(final String url) {
        HashMap<String, Integer> map = null;
        int idx = url.indexOf("#");
        if (idx <= 0) {
            map = this.nodeRefCounts;
        } else {
            // idx > 0
            final ElementCache refCache = getReferencedCache(url.substring(0, idx));
            map = refCache.nodeRefCounts;
        }
        // map either local (if) or referenced (else)
        final String nodeId = url.substring(idx + 1);
        // The first reference stores 1 and each later one adds 1, so three calls for "#n1" leave a
        // count of 3.
        Integer cnt = map.get(nodeId);
        if (cnt == null) {
            cnt = 1;
        } else {
            cnt = cnt + 1;
        }
        map.put(nodeId, cnt);
    }

    /**
     * Resolves the URL the same way as increaseNodeRefCt and returns 0 for a node that was never
     * counted.
     */
    int getNodeRefCt(final String url) {
        Integer cnt = null;
        int idx = url.indexOf("#");
        if (idx == 0) {
            cnt = this.nodeRefCounts.get(url.substring(1));
        } else {
            // first look local
            if (idx < 0) {
                cnt = this.nodeRefCounts.get(url);
            } else {
                // not mapped to this node, so look at the referenced cache next
                final ElementCache refCache = getReferencedCache(url.substring(0, idx));
                cnt = refCache.nodeRefCounts.get(url.substring(idx + 1));
            }
        }
        if (cnt != null) {
            return cnt;
        }
        return 0;
    }

    void putCamera(final String url, final CameraC camera) { this.cameraMap.put(url, camera); }

    /**
     * Lookup pattern shared by every getter below: "#cam1" reads key "cam1", "cam1" reads it as
     * given, and "scene.dae#cam1" reads key "cam1" in the cache for "scene.dae". A missing entry
     * yields null.
     */
    CameraC getCamera(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.cameraMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.cameraMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.cameraMap.get(url.substring(idx + 1));
    }

    void putController(final String url, final Controller contrlC) { this.contrlMap.put(url, contrlC); }

    /**
     * Same URL resolution as getCamera, applied to controllers.
     */
    Controller getController(final String url) {
        int idx = url.indexOf("#");
        if (idx == 0) {
            return this.contrlMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.contrlMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.contrlMap.get(url.substring(idx + 1));
    }

    void putImage(final String url, final ImageC imageC) { this.imageCMap.put(url, imageC); }

    /**
     * Same URL resolution as getCamera, applied to images.
     */
    ImageC getImage(final String url) {
        int idx = url.indexOf("#");
        if (idx == 0) {
            return this.imageCMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.imageCMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.imageCMap.get(url.substring(idx + 1));
    }

    /**
     * A second path for the same Image object replaces the first.
     */
    void putImagePath(final Image image, final FilePath fp) { this.imagePaths.put(image, fp); }

    /**
     * Returns the live map rather than a copy, so changes made by the caller also change this
     * cache.
     */
    IdentityHashMap<Image, FilePath> getImagePaths() { return imagePaths; }

    void putEffect(final String url, final Effect effectC) { this.effectMap.put(url, effectC); }

    /**
     * Same URL resolution as getCamera. An effect is found here only if it had an id when it was
     * initialized.
     */
    Effect getEffect(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.effectMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.effectMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.effectMap.get(url.substring(idx + 1));
    }

    void putGeometry(final String url, final Geometry geomC) { this.geomMap.put(url, geomC); }

    /**
     * Same URL resolution as getCamera, applied to geometries.
     */
    Geometry getGeometry(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.geomMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.geomMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.geomMap.get(url.substring(idx + 1));
    }

    void putLight(final String url, final LightC lightC) { this.lightMap.put(url, lightC); }

    /**
     * Same URL resolution as getCamera, applied to lights.
     */
    LightC getLight(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.lightMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.lightMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.lightMap.get(url.substring(idx + 1));
    }

    void putMaterial(final String url, final Material matC) { this.materialMap.put(url, matC); }

    /**
     * Same URL resolution as getCamera, applied to materials.
     */
    Material getMaterial(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.materialMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.materialMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.materialMap.get(url.substring(idx + 1));
    }

    void putProfileCom(final String url, final ProfileCOMMON profileC) { this.profileComMap.put(url, profileC); }

    /**
     * Same URL resolution as getCamera, applied to common profiles.
     */
    ProfileCOMMON getProfileCom(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.profileComMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.profileComMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.profileComMap.get(url.substring(idx + 1));
    }

    void putNode(final String url, final NodeC nodeC) { this.nodeMap.put(url, nodeC); }

    /**
     * Same URL resolution as getCamera, applied to nodes.
     */
    NodeC getNode(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.nodeMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.nodeMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.nodeMap.get(url.substring(idx + 1));
    }

    void putSource(final String url, final Source sourceC) { this.sourceMap.put(url, sourceC); }

    /**
     * Resolves like the other getters, but also counts usage.
     */
    Source getSource(final String url) {
        Source source = null;
        final int idx = url.indexOf("#");
        if (idx == 0) {
            source = this.sourceMap.get(url.substring(1));
        } else {
            // first look local
            if (idx < 0) {
                source = this.sourceMap.get(url);
            } else {
                // not mapped to this node, so look at the referenced cache next
                final ElementCache refCache = getReferencedCache(url.substring(0, idx));
                source = refCache.sourceMap.get(url.substring(idx + 1));
            }
        }
        // Every successful lookup raises the source's numReferences, so each call made only to
        // inspect a source also adds to the count. A miss changes nothing.
        if (source != null) {
            source.numReferences++;
        }
        return source;
    }

    void putVertices(final String url, final Vertices vertices) { this.verticesMap.put(url, vertices); }

    /**
     * Same URL resolution as getCamera, applied to vertices.
     */
    Vertices getVertices(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.verticesMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.verticesMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.verticesMap.get(url.substring(idx + 1));
    }

    void putVisualScene(final String url, final VisualScene vs) { this.visSceneMap.put(url, vs); }

    /**
     * Same URL resolution as getCamera, applied to visual scenes.
     */
    VisualScene getVisualScene(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.visSceneMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.visSceneMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.visSceneMap.get(url.substring(idx + 1));
    }

    void putValueArray(final String url, final ValueArray va) { this.valueArrayMap.put(url, va); }

    /**
     * Same URL resolution as getCamera, applied to value arrays.
     */
    ValueArray getValueArray(final String url) {
        final int idx = url.indexOf("#");
        if (idx == 0) {
            return this.valueArrayMap.get(url.substring(1));
        }
        if (idx < 0) { // no baseUrl
            return this.valueArrayMap.get(url);
        }
        // not mapped to this node, so look at the referenced cache next
        final ElementCache refCache = getReferencedCache(url.substring(0, idx));
        return refCache.valueArrayMap.get(url.substring(idx + 1));
    }

    /**
     * The importer resolves colPath relative to this cache's base URL, and the getters above read
     * the returned cache's map directly.
     */
    private ElementCache getReferencedCache(final String colPath) { return cImporter.getReferencedCache(this.baseUrl, colPath); }

} // end ElementCache *************************************************************************************************
