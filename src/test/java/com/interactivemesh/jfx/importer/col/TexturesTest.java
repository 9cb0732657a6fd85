package com.interactivemesh.jfx.importer.col;

import static org.junit.jupiter.api.Assertions.*;

import com.interactivemesh.jfx.importer.FilePath;
import com.interactivemesh.jfx.importer.ImportException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    static void toolkit() {
        Dae.startToolkit();
    }

    /** Per material "m<i>" two entries: its image file (or null) and its effect's technique body. */
    static String dae(String... matBodies) {
        StringBuilder img = new StringBuilder(), fx = new StringBuilder(), mat = new StringBuilder();
        for (int i = 0; i < matBodies.length; i += 2) {
            String file = matBodies[i], body = matBodies[i + 1];
            if (file != null) {
                img.append("<image id='i" + i + "'><init_from>" + file + "</init_from></image>");
            }
            fx.append("<effect id='e" + i + "'><profile_COMMON><newparam sid='s'><surface type='2D'><init_from>i" + i
                    + "</init_from></surface></newparam><newparam sid='p'><sampler2D><source>s</source></sampler2D>"
                    + "</newparam><newparam sid='tp'><float>0.25</float></newparam><technique sid='t'>" + body
                    + "</technique></profile_COMMON></effect>");
            mat.append("<material id='m" + i + "' name='m" + i + "'><instance_effect url='#e" + i + "'/></material>");
        }
        return "<library_images>" + img + "</library_images><library_effects>" + fx + "</library_effects><library_materials>"
                + mat + "</library_materials>";
    }

    static final String TEX = "<texture texture='p' texcoord='UV'/>", DIFFUSE = "<phong><diffuse>" + TEX + "</diffuse></phong>";

    /** Writes a 10x1 RGB image, left then 9 times right, in the format of the file's extension. */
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

    /** Reads the libraries in APPEARANCE scope, which builds every material. */
    CImporterImpl read(String libs, ColImportOption... opts) throws IOException {
        File f = Dae.write(dir, "m.dae", Dae.doc("Y_UP", libs));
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
    void pngTgaAndTiffTexturesBecomeMaps() throws IOException {
        String[] files = {"a.png", "b.tga", "c.tif"};
        int[][] expected = {{0xFF0000, 0x00FF00}, {0x0000FF, 0x808080}, {0x102030, 0xFFFFFF}};
        for (int i = 0; i < 3; i++) {
            image(dir.resolve(files[i]), expected[i][0], expected[i][1]);
        }
        String bind = "";
        for (int i = 0; i < 8; i += 2) {
            bind += "<instance_material symbol='s" + i + "' target='#m" + i + "'/>";
        }
        C14ModelImporter importer = new C14ModelImporter();
        importer.read(Dae.write(dir, "m.dae", Dae.doc("Y_UP", dae("a.png", DIFFUSE, "b.tga", DIFFUSE, "c.tif", DIFFUSE,
                "a.png", "<phong><specular>" + TEX + "</specular></phong><extra><technique profile='FCOLLADA'><bump>" + TEX
                + "</bump></technique></extra>") + "<library_geometries><geometry id='g'><mesh><source id='p'>"
                + "<float_array id='pa' count='9'>0 0 0 1 0 0 0 1 0</float_array><technique_common><accessor source='#pa' "
                + "count='3' stride='3'><param name='X' type='float'/><param name='Y' type='float'/><param name='Z' "
                + "type='float'/></accessor></technique_common></source><vertices id='v'><input semantic='POSITION' "
                + "source='#p'/></vertices><triangles material='s0' count='1'><input semantic='VERTEX' source='#v' "
                + "offset='0'/><p>0 1 2</p></triangles></mesh></geometry></library_geometries>" + Dae.scene("<node id='n'>"
                + "<instance_geometry url='#g'><bind_material><technique_common>" + bind
                + "</technique_common></bind_material></instance_geometry></node>"))));

        Map<String, PhongMaterial> mats = importer.getNamedMaterials();
        Map<Image, FilePath> paths = importer.getImageFilePaths();
        assertEquals(4, mats.size());
        assertFalse(mats.get("m0").getDiffuseMap() instanceof WritableImage);
        assertSame(mats.get("m6").getSpecularMap(), mats.get("m6").getBumpMap());
        assertEquals(0xFF0000, argb(mats.get("m6").getBumpMap(), 0));
        for (int i = 0; i < 3; i++) {
            Image map = mats.get("m" + 2 * i).getDiffuseMap();
            assertEquals(10, map.getWidth());
            assertEquals(1, map.getHeight());
            assertEquals(expected[i][0], argb(map, 0));
            assertEquals(expected[i][1], argb(map, 1));
            assertEquals(files[i], paths.get(map).getPath());
            assertEquals(dir.resolve(files[i]).toUri().getPath(), paths.get(map).getUrl().getPath());
        }
        assertEquals(4, paths.size());
    }

    @Test
    void tgaAndTiffAlsoFromAnArchiveWritableImagesAndBrokenFiles() throws IOException {
        image(dir.resolve("a.png"), 0xFF0000, 0x00FF00);
        image(dir.resolve("b.tga"), 0x0000FF, 0x808080);
        image(dir.resolve("c.tif"), 0x102030, 0xFFFFFF);
        Path zip = dir.resolve("t.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String name : new String[] {"b.tga", "c.tif"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(dir.resolve(name)));
            }
        }
        String jar = "jar:" + zip.toUri() + "!/";
        Map<String, PhongMaterial> mats = read(dae("a.png", DIFFUSE, jar + "b.tga", DIFFUSE, jar + "c.tif", DIFFUSE),
                ColImportOption.MAP_WRITABLEIMAGE).getNamedMaterials();
        assertTrue(mats.get("m0").getDiffuseMap() instanceof WritableImage);
        assertEquals(0x00FF00, argb(mats.get("m0").getDiffuseMap(), 1));
        assertEquals(0x808080, argb(mats.get("m2").getDiffuseMap(), 1));
        assertEquals(0x102030, argb(mats.get("m4").getDiffuseMap(), 0));

        for (String broken : new String[] {"x.tga", "x.tif"}) {
            Files.writeString(dir.resolve(broken), "no image here, just some text of more than 44 bytes");
            assertThrows(ImportException.class, () -> read(dae(broken, DIFFUSE)));
        }
    }

    static double opacity(CImporterImpl imp, String mat) {
        return imp.getNamedMaterials().get(mat).getDiffuseColor().getOpacity();
    }

    @Test
    void opacityFollowsOpaqueModeAndReverseOption() throws IOException {
        String dae = dae(null, "<phong><diffuse><color>0.2 0.4 0.6 1</color></diffuse><transparent><color>1 1 1 1</color>"
                + "</transparent><transparency><float>0.25</float></transparency></phong>",
                null, "<lambert><transparent opaque='RGB_ZERO'><color>0 1 0 0.5</color></transparent>"
                + "<transparency><param ref='tp'/></transparency></lambert>",
                null, "<phong><transparency><float>0.5</float></transparency></phong>",
                null, "<phong><transparent><color>1 1 1 0.5</color></transparent></phong>");
        CImporterImpl imp = read(dae);
        assertEquals(0.25, opacity(imp, "m0"), 1e-6);
        assertEquals(0.4, imp.getNamedMaterials().get("m0").getDiffuseColor().getGreen(), 1e-6);
        assertEquals(1 - 0.715160 * 0.25, opacity(imp, "m2"), 1e-6);
        assertEquals(1, opacity(imp, "m4"));
        assertEquals(0.5, opacity(imp, "m6"), 1e-6);

        imp = read(dae, ColImportOption.REVERSE_TRANSPARENCY);
        assertEquals(0.75, opacity(imp, "m0"), 1e-6);
        assertEquals(0.715160 * 0.25, opacity(imp, "m2"), 1e-6);
        assertEquals(1, opacity(imp, "m4"));
    }

    @Test
    void resourceBaseResolvesTexturesInsteadOfTheFilesFolder() throws IOException {
        image(Files.createDirectories(dir.resolve("t")).resolve("a.png"), 0xFF0000, 0x00FF00);
        Path other = Files.createDirectories(dir.resolve("other/t"));
        image(other.resolve("a.png"), 0x0000FF, 0x000000);
        File f = Dae.write(dir, "m.dae", Dae.doc("Y_UP", dae("t\\a.png", DIFFUSE)));

        CImporterImpl imp = new CImporterImpl(new C14ModelImporter(), CImporterImpl.Scope.APPEARANCE);
        imp.setResourcePath(other.getParent().toString());
        imp.read(f);
        Image map = imp.getNamedMaterials().get("m0").getDiffuseMap();
        assertEquals(0x0000FF, argb(map, 0));
        assertEquals("t\\a.png", imp.getImagePaths().get(map).getPath());
        assertEquals(other.resolve("a.png").toUri().getPath(), imp.getImagePaths().get(map).getUrl().getPath());

        imp.setResourceUrl(dir.toUri().toURL());
        imp.read(f);
        assertEquals(0xFF0000, argb(imp.getNamedMaterials().get("m0").getDiffuseMap(), 0));
    }
}
