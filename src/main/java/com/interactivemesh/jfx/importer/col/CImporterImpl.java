/*
 * Imports a COLLADA document from a file, a path string or a URL and keeps the results for the
 * getters, with the kind of result fixed by the scope given at construction. Each read method
 * checks its input, derives a base URL for the document's directory, opens a stream and calls
 * importFile. importFile clears the previous import, copies the options and crease angle into the
 * shared ElementBase, and registers an ElementCache under the document URL. It then parses the
 * document, copies its asset data and builds materials, meshes or scene nodes. Referenced
 * documents reach getReferencedCache and are parsed once per URL into the same cache map; after
 * close every read throws.
 */
package com.interactivemesh.jfx.importer.col;

import com.interactivemesh.jfx.importer.FilePath;
import com.interactivemesh.jfx.importer.ImportException;
import com.interactivemesh.jfx.importer.Viewpoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

final class CImporterImpl {

    final String RELEASE = "0.5";

    /**
     * Splits a URL into parts whose path names a directory; the read methods and setResourceUrl
     * make sure that path ends with "/", and the result is handed to ElementCache.setBaseURL to
     * resolve the document's references.
     */
    final static class BaseURL {

        String protocol = null;
        String host = null;
        int port = -1;
        String path = null;

        private BaseURL() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("protocol = ").append(protocol);
            sb.append(", host = ").append(host);
            sb.append(", port = ").append(port);
            sb.append(", path = ").append(path);
            return sb.toString();
        }
    }

    static enum Scope {

        /**
         * Flags are in the order appearance, geometry, shape3D, model, scene; each wider constant
         * keeps the narrower flags, e.g. MODEL enables all but isScene.
         */
        APPEARANCE(true, false, false, false, false), GEOMETRY(false, true, false, false, false), SHAPE3D(true, true, true, false, false), MODEL(true, true, true, true, false), SCENE(true, true, true, true, true);

        boolean isAppearance = false;
        boolean isGeometry = false;
        boolean isShape3D = false;
        boolean isModel = false;
        boolean isScene = false;

        /**
         * Enum constants are single shared instances, so this flag is shared by every importer
         * built with the same constant; importFile sets it from the options and clear puts it back
         * to true.
         */
        boolean isLight = true; // Set per import from ColImportOption.IGNORE_LIGHTS

        Scope(boolean isAppearance, boolean isGeometry, boolean isShape3D, boolean isModel, boolean isScene) {
            this.isAppearance = isAppearance;
            this.isGeometry = isGeometry;
            this.isShape3D = isShape3D;
            this.isModel = isModel;
            this.isScene = isScene;
        }
    }

    /**
     * baseUrlU and basePathU hold whichever user base was set last, the setters null the other
     * one; isUserBase makes importFile and readReferencedFile use baseUrlUser instead of the
     * document's own directory.
     */
    private URL baseUrlU = null;
    private String basePathU = null;
    private boolean isUserBase = false;
    private BaseURL baseUrlUser = null;

    /**
     * Stored in radians with a default of 45 degrees; the getter and setter convert, and
     * importFile copies the radian value into base.
     */
    private double creaseAngle = Math.toRadians(45.0d);

    /**
     * Starts as {NONE}; setOptions replaces the contents and accepts NONE only as the sole
     * element, so the set is never empty.
     */
    private final EnumSet<ColImportOption> c14Opts = EnumSet.of(ColImportOption.NONE);

    /**
     * Set only by close; every read checks it first.
     */
    private boolean isClosed = false;

    // Permanent instances
    private final ColladaFileParser colFileParser;

    private final ElementBase base;
    private final Scope scope;
    private final CUtils cUtils;
    /**
     * Maps each document URL of the current import, main and referenced, to its cache, so a URL is
     * parsed at most once per import; emptied by clear.
     */
    private final HashMap<URL, ElementCache> referencedCachesMap;
    private final C14ModelImporter importer;
    // < Permanent instances

    // Non-Permanent instances( cleared before each import )
    private ColAsset cAsset = null;

    /**
     * The result lists below are filled by importFile according to scope and stay null when
     * nothing was produced.
     */
    private ArrayList<Node> sceneNodeReturnList = null;

    private ArrayList<MeshView> shape3DReturnList = null;

    private ArrayList<PhongMaterial> appearReturnList = null;

    private ArrayList<TriangleMesh> geomReturnList = null;

    /**
     * Referenced documents loaded during the import, in the order they were first requested.
     */
    private ArrayList<FilePath> daeFileReturnList = null;

    // < Non-Permanent instances( cleared before each import )
    //
    CImporterImpl(C14ModelImporter importer, Scope scope) {
        this.importer = importer;
        this.scope = scope;
        // cUtils must exist before ElementBase, which receives it, and base before the parser,
        // which receives base and scope.
        cUtils = new CUtils();
        base = new ElementBase(cUtils);
        colFileParser = new ColladaFileParser(base, scope);
        referencedCachesMap = new HashMap<>();
    }

    ColAsset getAsset() {
        return cAsset;
    }

    double getCreaseAngle() {
        return Math.toDegrees(creaseAngle);
    }

    void setCreaseAngle(double degrees) {
        // Converts to radians and clamps to [0, π]: 200 degrees gives π (the getter then reports
        // 180), -10 gives 0. The value takes effect at the next import.
        double rad = Math.toRadians(degrees);
        if (rad < 0.0) {
            rad = 0.0;
        } else if (rad > Math.PI) {
            rad = Math.PI;
        }
        creaseAngle = rad;
    }

    // --- Path and URL's -------------------------------------------------------------------
    String getResourcePath() {
        return basePathU;
    }

    /**
     * @param path base path used instead of the *.dae file's location to resolve
     * files referenced in COLLADA, e.g. textures
     * @see #setResourceUrl(java.net.URL) !! One or the other !
     */
    void setResourcePath(String path) {
        // Clears the URL form so only one user base is active; basePathU keeps the string as
        // given, while a trimmed copy with forward slashes and a trailing "/" builds baseUrlUser,
        // e.g. "C:\models\tex" becomes "C:/models/tex/".
        baseUrlU = null;
        basePathU = path;
        // A null or empty path turns the user base off, so references resolve against each
        // document's own directory.
        isUserBase = (path != null && path.length() > 0);
        if (isUserBase) {
            path = path.trim();
            path = path.replace('\\', '/');
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            URL absUrl = cUtils.getUrlForAbsolutPath(path);
            if (absUrl != null) {
                baseUrlUser = new BaseURL();
                baseUrlUser.protocol = absUrl.getProtocol();
                baseUrlUser.host = absUrl.getHost();
                baseUrlUser.port = absUrl.getPort();
                baseUrlUser.path = absUrl.getPath();
            } else {
                // The path could not be turned into an absolute URL by cUtils.
                throw new ImportException("C14ModelImporter setResourcePath : Can't create absolute URL from = " + path);
            }
        } else { // null || empty
            baseUrlUser = null;
        }
    }

    URL getResourceUrl() {
        return baseUrlU;
    }

    void setResourceUrl(URL url) {
        basePathU = null;
        baseUrlU = url;
        isUserBase = (url != null);
        if (isUserBase) {
            baseUrlUser = new BaseURL();
            baseUrlUser.protocol = url.getProtocol();
            baseUrlUser.host = url.getHost();
            baseUrlUser.port = url.getPort();
            baseUrlUser.path = url.getPath();
            if (!baseUrlUser.path.endsWith("/")) {
                baseUrlUser.path = baseUrlUser.path + "/";
            }
        } else {
            baseUrlUser = null;
        }
    }

    // --- Options ---------------------------------------------------------------
    EnumSet<ColImportOption> getOptions() {
        // Returns a copy so callers cannot change the stored options.
        return c14Opts.clone();
    }

    void setOptions(ColImportOption... options) {
        // Rejects null or empty input; NONE is accepted only alone, so (NONE) passes and (NONE,
        // GENERATE_NORMALS) throws. Checks run before clear, so a rejected call leaves the
        // previous options; duplicates collapse in the EnumSet.
        if (options != null && options.length >= 1) {
            if (options.length > 1) {
                for (ColImportOption opt : options) {
                    if (opt == ColImportOption.NONE) {
                        throw new IllegalArgumentException("options include C14ImportOption.NONE");
                    }
                }
            }
            c14Opts.clear();
            for (ColImportOption opt : options) {
                c14Opts.add(opt);
            }
        } else {
            throw new IllegalArgumentException("options is null || options' length < 1");
        }
    }

    void setOptions(EnumSet<ColImportOption> options) {
        // Same rules as the varargs form; a set holding only NONE is accepted.
        if (options != null && !options.isEmpty()) {
            if (options.size() > 1) {
                for (ColImportOption opt : options) {
                    if (opt == ColImportOption.NONE) {
                        throw new IllegalArgumentException("options include C14ImportOption.NONE");
                    }
                }
            }
            c14Opts.clear();
            c14Opts.addAll(options);
        } else {
            throw new IllegalArgumentException("options is null || options is empty");
        }
    }

    // --- MAIN-STREAM ---------------------------------------------------------
    void read(File file) throws ImportException {
        // Throws ImportException once close has been called.
        if (checkIsClosed()) {
            return;
        }
        if (file == null) {
            throw new ImportException("C14ModelImporter read(File file) : file is null !");
        }
        if (!file.exists()) {
            throw new ImportException("C14ModelImporter read(File file) : file doesn't exist !");
        }
        if (file.isDirectory()) {
            throw new ImportException("C14ModelImporter read(File file) : file is directory !");
        }
        if (!file.canRead()) {
            throw new ImportException("C14ModelImporter read(File file) : file can't be read !");
        }
        try {
            // The base path is the file's directory, e.g. "/home/u/m/car.dae" gives "/home/u/m/".
            URL url = file.toURI().toURL();
            BaseURL burl = new BaseURL();
            burl.protocol = url.getProtocol();
            burl.host = url.getHost();
            burl.port = url.getPort();
            burl.path = url.getPath();
            int i = burl.path.lastIndexOf('/');
            if (i >= 0) {
                burl.path = burl.path.substring(0, i + 1);
            } else {
                burl.path = "/";
            }
            //
            InputStream daeIn = new FileInputStream(file);
            importFile(daeIn, url, burl);
        } catch (MalformedURLException ex) {
            throw new ImportException("C14ModelImporter read(File file)", ex);
        } catch (FileNotFoundException ex) {
            throw new ImportException("C14ModelImporter read(File file)", ex);
        }
    }

    void read(String daePath) throws ImportException {
        if (checkIsClosed()) {
            return;
        }

        if (daePath == null || daePath.length() < 1) {
            throw new ImportException("C14ModelImporter read(String fileName) : fileName is null !");
        }

        InputStream daeIn = null;
        try {
            String path = daePath.replace('\\', '/');
            // A path the cUtils call cannot turn into an absolute URL is treated as relative to
            // user.dir, normalized to start and end with "/", e.g. "C:\work" becomes "/C:/work/",
            // then combined with the path by normalizePath.
            URL url = cUtils.getUrlForAbsolutPath(path);

            // Relative path: resolve against the working directory
            if (url == null) {
                String workdirS = System.getProperty("user.dir");
                // With an empty user.dir the URL stays null and the check below throws.
                if (workdirS.length() > 0) {
                    workdirS = workdirS.replace('\\', '/');
                    if (workdirS.charAt(0) != '/') {
                        workdirS = '/' + workdirS;
                    }
                    if (workdirS.charAt(workdirS.length() - 1) != '/') {
                        workdirS += '/';
                    }
                    url = new URL("file", null, cUtils.normalizePath(workdirS, path));
                }
            }

            if (url == null) {
                throw new ImportException("C14ModelImporter read(String fileName) : Can' create URL f0r = \n" + path);
            }

            BaseURL burl = new BaseURL();
            burl.protocol = url.getProtocol();
            burl.host = url.getHost();
            burl.port = url.getPort();
            burl.path = url.getPath();
            // Cuts the path after its last "/" to get the directory, as in the other read methods.
            int i = burl.path.lastIndexOf('/');
            if (i >= 0) {
                burl.path = burl.path.substring(0, i + 1);
            } else {
                burl.path = "/";
            }
            // Going through URLConnection lets any protocol the URL supports supply the stream.
            URLConnection uc = url.openConnection();
            daeIn = uc.getInputStream();
            importFile(daeIn, url, burl);
        } catch (SecurityException ex) {
            throw new ImportException("C14ModelImporter read(String fileName)", ex);
        } catch (MalformedURLException ex) {
            throw new ImportException("C14ModelImporter read(String fileName)", ex);
        } catch (FileNotFoundException ex) {
            throw new ImportException("C14ModelImporter read(String fileName)", ex);
        } catch (UnsupportedEncodingException ex) {
            throw new ImportException("C14ModelImporter read(String fileName)", ex);
        } catch (IOException ex) {
            throw new ImportException("C14ModelImporter read(String fileName)", ex);
        }
    }

    void read(URL daeUrl) throws ImportException {
        if (checkIsClosed()) {
            return;
        }
        if (daeUrl == null) {
            throw new ImportException("C14ModelImporter read(URL url) : url is null !");
        }
        // The base is taken from the URL itself before connecting, so a connection failure leaves
        // nothing to undo.
        BaseURL burl = new BaseURL();
        burl.protocol = daeUrl.getProtocol();
        burl.host = daeUrl.getHost();
        burl.port = daeUrl.getPort();
        burl.path = daeUrl.getPath();
        int i = burl.path.lastIndexOf('/');
        if (i >= 0) {
            burl.path = burl.path.substring(0, i + 1);
        } else {
            burl.path = "/";
        }

        URLConnection connection = null;
        InputStream daeIn;
        try {
            connection = daeUrl.openConnection();
            daeIn = connection.getInputStream();
            importFile(daeIn, daeUrl, burl);
        } catch (FileNotFoundException ex) {
            throw new ImportException("C14ModelImporter read(URL url)", ex);
        } catch (UnsupportedEncodingException ex) {
            throw new ImportException("C14ModelImporter read(URL url)", ex);
        } catch (IOException ex) {
            throw new ImportException("C14ModelImporter read(URL url)", ex);
        }
    }

    Node[] getImportedNodes() {
        // Returns null, not an empty array, when no import has run, the scope is not MODEL, or no
        // nodes were built.
        Node[] result = null;
        if (sceneNodeReturnList != null) {
            int count = sceneNodeReturnList.size();

            if (count > 0) {
                result = new Node[count];
                for (int i = 0; i < count; i++) {
                    result[i] = sceneNodeReturnList.get(i);
                }
            }
        }
        return result;
    }

    Map<String, Node> getNamedNodes() {
        return base.getNamedNodes();
    }

    Map<String, PhongMaterial> getNamedMaterials() {
        return base.getNamedMaterials();
    }

    IdentityHashMap<Image, FilePath> getImagePaths() {
        // Merges the image paths of every cache, main and referenced; keys compare by identity. If
        // one Image were listed by two caches, the one read later in the unordered HashMap
        // iteration would win.
        IdentityHashMap<Image, FilePath> imagePaths = new IdentityHashMap<>();
        for (Map.Entry<URL, ElementCache> entry : referencedCachesMap.entrySet()) {
            ElementCache cache = entry.getValue();
            imagePaths.putAll(cache.getImagePaths());
        }
        return imagePaths;
    }

    FilePath[] getIncludedColladaPaths() {
        // Null when no referenced document was loaded.
        FilePath[] paths = null;
        if (daeFileReturnList != null && !daeFileReturnList.isEmpty()) {
            paths = new FilePath[daeFileReturnList.size()];
            daeFileReturnList.toArray(paths);
        }
        return paths;
    }

    Viewpoint[] getViewpoints() {
        return base.getViewpoints();
    }

    void clear() {
        // Resets the shared light flag and empties base, parser, every cache and the result lists,
        // so the getters return null until the next import; importFile calls this first.
        scope.isLight = true; // See ColImportOption.IGNORE_LIGHTS -> "!"-NOT
        base.clear();
        colFileParser.clear();

        cAsset = null;

        for (ElementCache cache : referencedCachesMap.values()) {
            cache.clear();
        }
        referencedCachesMap.clear();

        if (sceneNodeReturnList != null) {
            sceneNodeReturnList.clear();
            sceneNodeReturnList = null;
        }
        if (shape3DReturnList != null) {
            shape3DReturnList.clear();
            shape3DReturnList = null;
        }
        if (appearReturnList != null) {
            appearReturnList.clear();
            appearReturnList = null;
        }
        if (geomReturnList != null) {
            geomReturnList.clear();
            geomReturnList = null;
        }
        if (daeFileReturnList != null) {
            daeFileReturnList.clear();
            daeFileReturnList = null;
        }
    }

    // Damages the instance definitively. Not usable afterwards!
    void close() {
        // The flag is set before releasing base and parser; from here on each read throws.
        isClosed = true;
        clear();
        base.close();
        colFileParser.close();
    }

    private void clearForNextImport() {
        clear();
    }

    private boolean checkIsClosed() {
        if (isClosed) {
            throw new ImportException("C14ModelImporter is closed! Can't be used anymore!");
        }
        // Only reached while open, so the value returned is false.
        return isClosed;
    }

    private void importFile(InputStream daeInStream, URL daeUrl, BaseURL daeBaseUrl) {

        // Must come first: clearing resets scope.isLight and empties referencedCachesMap, which
        // the options and the new cache below then fill.
        clearForNextImport();

        if (!c14Opts.isEmpty()) {
            // With only NONE set, every flag here becomes false and isLight becomes true.
            base.isGenerateNormals = c14Opts.contains(ColImportOption.GENERATE_NORMALS);
            base.isReverse = c14Opts.contains(ColImportOption.REVERSE_GEOMETRY);
            base.isReverseTransparence = c14Opts.contains(ColImportOption.REVERSE_TRANSPARENCY);
            base.isWritableImage = c14Opts.contains(ColImportOption.MAP_WRITABLEIMAGE);
            base.isIgnoreCameras = c14Opts.contains(ColImportOption.IGNORE_CAMERAS);

            scope.isLight = !c14Opts.contains(ColImportOption.IGNORE_LIGHTS);
        }
        base.creaseAngle = creaseAngle;

        ElementCache ecache = new ElementCache(this);

        // Registered before parsing, so a referenced document that points back to this URL gets
        // this cache from getReferencedCache instead of a second read.
        referencedCachesMap.put(daeUrl, ecache);

        // A user base replaces the document directory for resolving files such as textures and
        // referenced documents.
        if (isUserBase) {
            ecache.setBaseURL(baseUrlUser);
        } else {
            ecache.setBaseURL(daeBaseUrl);
        }

        // Parsing and initialize with base and this cache must precede the scope-specific init
        // calls below.
        COLLADA collada = colFileParser.parse(daeInStream);
        collada.initialize(base, ecache);

        //  Asset ---------------------------------------------
        cAsset = new ColAsset();
        cAsset.version = collada.getVersion();
        Asset colAsset = collada.asset;

        ArrayList<Asset.Contributor> colCbList = colAsset.contributorList;
        if (colCbList != null) {

            ArrayList<ColAsset.Contributor> contbList = new ArrayList<>();

            for (Asset.Contributor colContb : colCbList) {
                ColAsset.Contributor contb = new ColAsset.Contributor();
                contb.author = colContb.author;
                contb.atool = colContb.atool;
                contb.comments = colContb.comments;
                contb.copyright = colContb.copyright;
                contb.source = colContb.source;

                contbList.add(contb);
            }
            cAsset.contributorList = contbList;
        }
        //
        cAsset.creString = colAsset.created;
        cAsset.modString = colAsset.modified;
        //
        cAsset.keywords = colAsset.keywords;
        cAsset.revision = colAsset.revision;
        cAsset.subject = colAsset.subject;
        cAsset.title = colAsset.title;
        //
        cAsset.upAxis = colAsset.upAxis;
        cAsset.unitName = colAsset.unitName;
        cAsset.unitMeter = colAsset.unitMeter;

        // The up axis is also handed to base for building geometry and nodes.
        base.upAxis = colAsset.upAxis;
        // < Asset ---------------------------------------------


        if (scope == Scope.APPEARANCE) {
            // Collects every non-null PhongMaterial from all material libraries; an empty result
            // is set back to null so getters see no list.
            ArrayList<LibMaterials> libmList = collada.initAppearance(base, ecache);
            if (libmList != null && !libmList.isEmpty()) {
                appearReturnList = new ArrayList<>();
                for (LibMaterials libMaterials : libmList) {
                    ArrayList<Material> matList = libMaterials.getMaterials();
                    if (matList != null && !matList.isEmpty()) {
                        for (Material mat : matList) {
                            PhongMaterial appearance = mat.getAppearance();
                            if (appearance != null) {
                                appearReturnList.add(appearance);
                            }
                        }
                    }
                }
                if (appearReturnList.isEmpty()) {
                    appearReturnList = null;
                }
            }

        } else if (scope == Scope.GEOMETRY) {

            ArrayList<LibGeometries> libgList = collada.initGeometry(base, ecache);
            if (libgList != null && !libgList.isEmpty()) {
                geomReturnList = new ArrayList<>();
                // This instance's hash code, as text, is passed to getQuadTriaGeometries; the
                // meshes of every map value are flattened into one list.
                String matNameExt = Integer.toString(this.hashCode());

                for (LibGeometries libGeometries : libgList) {
                    ArrayList<Geometry> geometryList = libGeometries.getGeometryMeshes();
                    if (geometryList != null && !geometryList.isEmpty()) {
                        for (Geometry geometry : geometryList) {
                            HashMap<String, ArrayList<TriangleMesh>> quadTriaGeometries = geometry.getQuadTriaGeometries(matNameExt, null);
                            if (quadTriaGeometries != null) {
                                for (ArrayList<TriangleMesh> triaMeshes : quadTriaGeometries.values()) {
                                    geomReturnList.addAll(triaMeshes);
                                }
                            }
                        }
                    }
                }
                if (geomReturnList.isEmpty()) {
                    geomReturnList = null;
                }
            }

        } else if (scope == Scope.MODEL) {

            // Only MODEL builds scene nodes, using the asset's up axis; SHAPE3D and SCENE reach
            // the last branch, which only prints the scope.
            Scene scene = collada.initModel(base, ecache);
            if (scene != null) {
                sceneNodeReturnList = scene.createSceneTopJ3DNodes(cAsset.upAxis);
            } else {
                System.out.println("C14ModelImporter : No COLLADA Scene !!");
            }

        } else {
            System.out.println("C14ModelImporter : check scope = " + scope);
        }

        // Runs after all results are taken from the parsed document, then the importer is told the
        // import is done.
        collada.clear();

        importer.onFileImported();
    }

    // -------------------------------------------------------------------------
    // Intern - referenced *.dae files
    // -------------------------------------------------------------------------
    ElementCache getReferencedCache(BaseURL daeBase, String daePath) {

        // Tries the path as absolute first, then relative to the referencing document's base; if
        // both fail it throws.
        URL refUrl = cUtils.getUrlForAbsolutPath(daePath);

        if (refUrl == null) {
            refUrl = cUtils.getUrlForRelativePath(daeBase, daePath);
        }
        if (refUrl == null) {
            throw new ImportException("Can't create URL for dae-path = " + daePath);
        }

        // A cached URL is returned without being added to daeFileReturnList, so each referenced
        // document is listed once per import and the main document never is.
        ElementCache ecache = referencedCachesMap.get(refUrl);
        if (ecache == null) {
            // readReferencedFile puts the new cache into the map itself, before initializing it.
            ecache = readReferencedFile(refUrl);
            if (daeFileReturnList == null) {
                daeFileReturnList = new ArrayList<>();
            }
            daeFileReturnList.add(new FilePath(daePath, refUrl));
        }
        return ecache;
    }

    private ElementCache readReferencedFile(URL daeUrl) {

        InputStream daeIn = null;
        try {
            // An IOException is wrapped in ImportException with an empty message.
            daeIn = daeUrl.openStream();
        } catch (IOException ex) {
            throw new ImportException("", ex);
        }
        final COLLADA collada = colFileParser.parse(daeIn);

        ElementCache ecache = new ElementCache(this);

        // Stored before initialize, so references back to this URL find this cache instead of
        // reading it again.
        referencedCachesMap.put(daeUrl, ecache);

        // Without a user base the referenced document resolves its own references against its own
        // directory, not the main document's.
        if (isUserBase) {
            ecache.setBaseURL(baseUrlUser);
        } else {
            BaseURL burl = new BaseURL();
            burl.protocol = daeUrl.getProtocol();
            burl.host = daeUrl.getHost();
            burl.port = daeUrl.getPort();
            burl.path = daeUrl.getPath();
            int i = burl.path.lastIndexOf('/');
            if (i >= 0) {
                burl.path = burl.path.substring(0, i + 1);
            } else {
                burl.path = "/";
            }
            ecache.setBaseURL(burl);
        }
        collada.initialize(base, ecache);

        // Runs the same init step as the scope; the returned lists are not used, the caller works
        // through the returned cache. SHAPE3D and SCENE run no init step here.
        if (scope == Scope.APPEARANCE) {
            collada.initAppearance(base, ecache);
        } else if (scope == Scope.GEOMETRY) {
            collada.initGeometry(base, ecache);
        } else if (scope == Scope.SHAPE3D) {
            // not implemented
        } else if (scope == Scope.MODEL) {
            collada.initModel(base, ecache);
        } else if (scope == Scope.SCENE) {
            // not implemented
        }

        return ecache;
    }
}
