/*
 * Shared state for one import: the import options, helper objects, and the results collected while
 * parsing. Those results are named nodes, named materials, viewpoints, cameras and lights. Parsers
 * write into it during an import, and the getters return fresh copies or arrays, or null when
 * nothing was collected. The clear method restores every option to its default and empties every
 * collection, so the instance can serve the next import. It keeps the helpers, and only close
 * releases the image factory.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.image.ImageFactory;
import com.interactivemesh.jfx.importer.Viewpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javafx.scene.Camera;
import javafx.scene.LightBase;
import javafx.scene.Node;
import javafx.scene.paint.PhongMaterial;

final class ElementBase {

    /**
     * Y_UP is the default, and clear restores it.
     */
    ColAsset.UpAxis upAxis = ColAsset.UpAxis.Y_UP;

    boolean isGenerateNormals = false;

    // for face ordering and/or normal direction
    boolean isReverse = false;

    boolean isReverseTransparence = false;

    boolean isWritableImage = false;

    boolean isIgnoreCameras = false;

    /**
     * 45 degrees, about 0.785 radians; clear restores the same value.
     */
    double creaseAngle = Math.toRadians(45);

    final CUtils cUtils;
    final CIndexer indexer;
    final CNormalizer normalizer;
    final CMeshSmoother smoother;
    final ImageFactory imgFactory;

    // Named nodes
    private final HashMap<String, Node> namedNodes = new HashMap<>();

    // JavaFX PhongMaterial does not have name or getName() method.
    private final HashMap<String, PhongMaterial> namedMaterials = new HashMap<>();

    // COLLADA viewpoints
    private final ArrayList<Viewpoint> viewpointList = new ArrayList<>();

    /**
     * Cameras and lights share one list, in the order they were added.
     */
    private final ArrayList<Node> camLightList = new ArrayList<>();

    /**
     * A single suffix counter for all names. It only grows until clear, so suffixes are not
     * numbered per name.
     */
    private long nameExt = 1L;

    /**
     * Holds every name handed out by createUniqueName, whether original or suffixed, so a suffixed
     * result is never handed out twice.
     */
    private final HashSet<String> uniqueNames = new HashSet<>(100);

    ElementBase(final CUtils cUtils) {
        this.cUtils = cUtils;
        indexer = new CIndexer();
        normalizer = new CNormalizer();
        smoother = new CMeshSmoother(); // TODO make creaseAngle, increment/decrement properties
        imgFactory = new ImageFactory();
    } // end ctor()

    /**
     * @param name
     * @return non-null if ok
     */
    String createUniqueName(final String name) {
        // A null or empty name yields null and records nothing.
        if (name == null || name.length() < 1) {
            return null;
        }
        boolean isDupl = uniqueNames.contains(name);
        if (isDupl) {
            String newName = null;
            // Example: with "box" and "box_1" already taken and nameExt 1, the loop tries "box_1"
            // and then "box_2", returns "box_2" and leaves nameExt at 3. A later duplicate "cone"
            // then becomes "cone_3".
            while (isDupl) {
                newName = name + "_" + this.nameExt;
                this.nameExt++;
                isDupl = uniqueNames.contains(newName);
            } // end while
            uniqueNames.add(newName);
            return newName;
        }
        uniqueNames.add(name);
        return name;
    } // end createUniqueName()

    /**
     * @param name
     * @param node
     */
    void putNamedNode(final String name, final Node node) {
        // A null name or node is reported on the console and skipped. A repeated name replaces the
        // earlier node.
        if (name == null || node == null) {
            System.out.println("ElementBase name / node = " + name + " / " + node);
            return;
        }
        this.namedNodes.put(name, node);
    } // end putNamedNode()

    /**
     * @return Map or null
     */
    Map<String, Node> getNamedNodes() {
        Map<String, Node> copyMap = null;
        int len;
        // Copies into a map sized to the entry count, with load factor 1, so callers cannot change
        // the internal map. The Node values themselves are the same objects. Returns null when no
        // node was named.
        if ((len = namedNodes.size()) > 0) {
            copyMap = new HashMap<>(len, 1f);
            for (Iterator<Map.Entry<String, Node>> iter = namedNodes.entrySet().iterator(); iter.hasNext();) {
                final Map.Entry<String, Node> entry = iter.next();
                copyMap.put(entry.getKey(), entry.getValue());
            } // end for
        } // end if
        return copyMap;
    } // end getNamedNodes()

    /**
     * @param name
     * @param material
     */
    void putNamedMaterial(final String name, final PhongMaterial material) {
        // Same rule as putNamedNode: a null argument is skipped, and a repeated name replaces the
        // earlier material.
        if (name == null || material == null) {
            System.out.println("ElementCache name / material = " + name + " / " + material);
            return;
        }
        this.namedMaterials.put(name, material);
    } // end putNamedMaterial()

    /**
     * @return Map or null
     */
    Map<String, PhongMaterial> getNamedMaterials() {
        // Same copying as getNamedNodes: a new map holding the same material objects, or null when
        // empty.
        Map<String, PhongMaterial> copyMap = null;
        int len;
        if ((len = namedMaterials.size()) > 0) {
            copyMap = new HashMap<>(len, 1f);
            for (Iterator<Map.Entry<String, PhongMaterial>> iter = namedMaterials.entrySet().iterator(); iter.hasNext();) {
                final Map.Entry<String, PhongMaterial> entry = iter.next();
                copyMap.put(entry.getKey(), entry.getValue());
            } // end for
        } // end if
        return copyMap;
    } // end getNamedMaterials()

    void addViewpoint(final Viewpoint vp) {
        viewpointList.add(vp);
    }

    /**
     * Returns null when no viewpoint was added; otherwise the array follows insertion order.
     */
    Viewpoint[] getViewpoints() {
        Viewpoint[] vpsarray = null;
        if (!viewpointList.isEmpty()) {
            vpsarray = new Viewpoint[viewpointList.size()];
            int arri = 0;
            for (Viewpoint vp : viewpointList) { vpsarray[arri++] = vp; }
        }
        return vpsarray;
    }

    void addCamera(final Camera camera) {
        camLightList.add(camera);
    }

    void addLight(final LightBase light) {
        camLightList.add(light);
    }

    /**
     * Resets options to the same defaults as the field initializers and restarts unique naming at
     * suffix 1. The helper objects are kept.
     */
    void clear() {
        upAxis = ColAsset.UpAxis.Y_UP;
        isGenerateNormals = false;
        isReverse = false;
        isReverseTransparence = false;
        isWritableImage = false;
        isIgnoreCameras = false;
        creaseAngle = Math.toRadians(45);
        namedNodes.clear();
        namedMaterials.clear();
        viewpointList.clear();
        camLightList.clear();
        nameExt = 1L;
        uniqueNames.clear();
    } // end clear()

    /** Closes the image factory. */
    void close() {
        // The image factory is the only helper that gets closed here.
        if (imgFactory != null) { imgFactory.close(); }
    }

} // end ElementBase **************************************************************************************************
