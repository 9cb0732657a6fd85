package com.interactivemesh.jfx.importer.col;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;

/**
 * Test files: a COLLADA document around the given libraries, written to a folder.
 */
final class Dae {

    static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
    }

    /**
     * @param upAxis e.g. "Y_UP"
     * @param body libraries and scene
     */
    static String doc(String upAxis, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
                + "<asset><up_axis>" + upAxis + "</up_axis></asset>\n" + body + "\n</COLLADA>\n";
    }

    /**
     * A visual scene with the given nodes, and the scene element that names it.
     */
    static String scene(String nodes) {
        return "<library_visual_scenes><visual_scene id=\"vs\">" + nodes
                + "</visual_scene></library_visual_scenes><scene><instance_visual_scene url=\"#vs\"/></scene>";
    }

    static File write(Path dir, String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text).toFile();
    }
}
