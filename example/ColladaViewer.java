/*
 * Imports the COLLADA file named by the first argument, or example/sample.dae when there is none,
 * prints a summary of it and shows the model in a window. main starts the JavaFX runtime and runs
 * show on its application thread. show reads the file, prints the asset data and the named nodes,
 * materials, images, viewpoints and referenced files, then places the imported top nodes under one
 * root. It views them through the first viewpoint's camera, or through a camera placed from the
 * model's bounds when the file has no viewpoints. Hiding the window closes the importer and exits
 * the runtime.
 */
import com.interactivemesh.jfx.importer.FilePath;
import com.interactivemesh.jfx.importer.Viewpoint;
import com.interactivemesh.jfx.importer.col.C14ModelImporter;
import com.interactivemesh.jfx.importer.col.ColAsset;

import java.io.File;
import java.util.Map;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Camera;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * Imports a .dae file, prints a summary and shows the model in a window.
 * Usage: ColladaViewer [file.dae] (default example/sample.dae)
 */
public final class ColladaViewer {

    public static void main(String[] args) {
        String path = (args.length > 0) ? args[0] : "example/sample.dae";
        // Platform.startup runs the runnable on the JavaFX application thread, which the Stage
        // created in show requires.
        Platform.startup(() -> show(path));
    }

    private static void show(String path) {
        C14ModelImporter importer = new C14ModelImporter();
        try {
            importer.read(new File(path));
        } catch (RuntimeException ex) {
            // The runtime was started with no window open, so it is exited here explicitly before
            // returning.
            ex.printStackTrace();
            Platform.exit();
            return;
        }

        ColAsset asset = importer.getAsset();
        System.out.println("File       : " + path + " (COLLADA " + asset.getVersion() + ")");
        System.out.println("Title      : " + asset.getTitle());
        System.out.println("Up axis    : " + asset.getUpAxis() + ", unit " + asset.getUnitName() + " = " + asset.getUnitMeter() + " m");
        Node[] nodes = importer.getImport();
        // getImport may return null, and that case is printed as 0 top nodes.
        System.out.println("Top nodes  : " + ((nodes == null) ? 0 : nodes.length));
        Map<String, Node> namedNodes = importer.getNamedNodes();
        System.out.println("Named nodes: " + ((namedNodes == null) ? "none" : namedNodes.keySet()));
        Map<String, ?> materials = importer.getNamedMaterials();
        System.out.println("Materials  : " + ((materials == null) ? "none" : materials.keySet()));
        for (FilePath image : importer.getImageFilePaths().values()) {
            System.out.println("Image      : " + image.getPath() + " -> " + image.getUrl());
        }
        Viewpoint[] viewpoints = importer.getViewpoints();
        if (viewpoints != null) {
            for (Viewpoint viewpoint : viewpoints) {
                System.out.println("Viewpoint  : " + viewpoint.getName() + " " + viewpoint.getCamera());
            }
        }
        FilePath[] daeFiles = importer.getColladaFilePaths();
        if (daeFiles != null) {
            for (FilePath dae : daeFiles) {
                System.out.println("Referenced : " + dae.getPath() + " -> " + dae.getUrl());
            }
        }

        Group root = new Group();
        if (nodes != null) {
            // When there is no import, the root stays empty.
            root.getChildren().addAll(nodes);
        }
        Camera camera;
        if (viewpoints != null) {
            // Only the first viewpoint is used; its camera already sits in the imported graph
            // under the node that instances it.
            camera = viewpoints[0].getCamera();
        } else {
            // Looks at the model's centre from a distance of twice its size.
            Bounds bounds = root.getBoundsInParent();
            // Example: bounds 4 wide, 2 high and 1 deep, centred at the origin, give size 4, so
            // the camera goes to z = -0.5 - 8 = -8.5 with a far clip of 140.
            double size = Math.max(bounds.getWidth(), Math.max(bounds.getHeight(), bounds.getDepth()));
            // With a fixed eye the camera looks along +Z from its own position, so placing it
            // below minZ makes it face the model.
            camera = new PerspectiveCamera(true);
            camera.setTranslateX(bounds.getCenterX());
            camera.setTranslateY(bounds.getCenterY());
            camera.setTranslateZ(bounds.getMinZ() - 2 * size);
            camera.setFarClip(10 * size + 100);
            // The camera is added only after the bounds were taken from the model alone.
            root.getChildren().add(camera);
        }
        // The depth buffer (true) lets nearer 3D surfaces hide the ones behind them.
        Scene scene = new Scene(root, 800, 600, true, SceneAntialiasing.BALANCED);
        scene.setFill(Color.LIGHTGRAY);
        scene.setCamera(camera);
        Stage stage = new Stage();
        stage.setTitle("ColladaViewer - " + path);
        stage.setScene(scene);
        // Closing the window releases the importer and ends the JavaFX runtime.
        stage.setOnHidden(e -> {
            importer.close();
            Platform.exit();
        });
        stage.show();
    }
}
