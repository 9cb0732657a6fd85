package com.interactivemesh.jfx.importer.col;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.PhongMaterial;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TexturesTest {

    @TempDir
    Path dir;

    @BeforeAll
    static void startFx() {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
        }
    }

    /** One material per entry: its effect's technique body and, for "tex", the image file. */
    static String dae(String... matBodies) {
        StringBuilder img = new StringBuilder(), fx = new StringBuilder(), mat = new StringBuilder();
        for (int i = 0; i < matBodies.length; i += 2) {
            String file = matBodies[i], body = matBodies[i + 1];
            if (file != null) {
                img.append("<image id='i" + i + "'><init_from>" + file + "</init_from></image>");
            }
            fx.append("<effect id='e" + i + "'><profile_COMMON><newparam sid='s'><surface type='2D'><init_from>i" + i
                    + "</init_from></surface></newparam><newparam sid='p'><sampler2D><source>s</source></sampler2D>"
                    + "</newparam><technique sid='t'><phong>" + body + "</phong></technique></profile_COMMON></effect>");
            mat.append("<material id='m" + i + "' name='m" + i + "'><instance_effect url='#e" + i + "'/></material>");
        }
        return "<COLLADA xmlns='http://www.collada.org/2005/11/COLLADASchema' version='1.4.1'><asset/><library_images>"
                + img + "</library_images><library_effects>" + fx + "</library_effects><library_materials>" + mat
                + "</library_materials></COLLADA>";
    }

    static final String DIFFUSE = "<diffuse><texture texture='p' texcoord='UV'/></diffuse>";

    /** Writes a 10x1 image, left then right (RGB) 9 times, in the format of the file's extension. */
    static void image(Path file, int left, int right) throws IOException {
        String name = file.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1);
        BufferedImage bi = new BufferedImage(10, 1, BufferedImage.TYPE_INT_RGB);
        byte[] tga = new byte[18 + 30];
        tga[2] = 2;     // uncompressed true color
        tga[12] = 10;   // width
        tga[14] = 1;    // height
        tga[16] = 24;   // bits per pixel
        tga[17] = 0x20; // top-left origin
        for (int x = 0; x < 10; x++) {
            int c = x == 0 ? left : right;
            bi.setRGB(x, 0, c);
            for (int i = 0; i < 3; i++) {
                tga[18 + 3 * x + i] = (byte) (c >> 8 * i); // BGR
            }
        }
        if (ext.equals("tga")) {
            Files.write(file, tga);
        } else {
            assertTrue(ImageIO.write(bi, ext, file.toFile()));
        }
    }

    CImporterImpl read(String dae, ColImportOption... opts) throws IOException {
        File f = dir.resolve("m.dae").toFile();
        Files.writeString(f.toPath(), dae);
        CImporterImpl imp = new CImporterImpl(new C14ModelImporter(), CImporterImpl.Scope.APPEARANCE);
        if (opts.length > 0) {
            imp.setOptions(opts);
        }
        imp.read(f);
        return imp;
    }

    static int argb(Image img, int x) {
        return img.getPixelReader().getArgb(x, 0) & 0xFFFFFF;
    }

    @Test
    void pngTgaAndTiffTexturesBecomeDiffuseMaps() throws IOException {
        image(dir.resolve("a.png"), 0xFF0000, 0x00FF00);
        image(dir.resolve("b.tga"), 0x0000FF, 0x808080);
        image(dir.resolve("c.tif"), 0x102030, 0xFFFFFF);
        CImporterImpl imp = read(dae("a.png", DIFFUSE, "b.tga", DIFFUSE, "c.tif", DIFFUSE));

        Map<String, PhongMaterial> mats = imp.getNamedMaterials();
        assertEquals(3, mats.size());
        int[][] expected = {{0xFF0000, 0x00FF00}, {0x0000FF, 0x808080}, {0x102030, 0xFFFFFF}};
        for (int i = 0; i < 3; i++) {
            Image map = mats.get("m" + 2 * i).getDiffuseMap();
            assertEquals(10, map.getWidth());
            assertEquals(1, map.getHeight());
            assertEquals(expected[i][0], argb(map, 0));
            assertEquals(expected[i][1], argb(map, 1));
            assertEquals(dir.resolve("abc".substring(i, i + 1) + new String[] {".png", ".tga", ".tif"}[i]).toUri().getPath(),
                    imp.getImagePaths().get(map).getUrl().getPath());
        }
        assertEquals(3, imp.getImagePaths().size());
    }
}
