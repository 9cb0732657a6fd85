/*
 * Checks how C14ModelImporter turns COLLADA images and effects into PhongMaterial colors, opacity
 * and texture maps. Static helpers build each document: dae() makes the image, effect and material
 * libraries from pairs, model() adds a one-triangle geometry whose instance binds every material,
 * image() writes small test pictures as PNG, TGA or TIFF, and read() writes m.dae to the temporary
 * folder and imports it. The tests cover map formats, including files inside a zip and broken
 * files, transparency modes, resource base paths, texcoord set binding, setparam, color capping
 * and FCOLLADA extras.
 */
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

import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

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
        // Ids use the pair's even index i, so the materials are m0, m2, m4 and so on, and tests
        // look them up as "m" + 2 * k. Every effect declares surface s, sampler p reading s, and a
        // float param tp of 0.25, which the opacity test refers to.
        StringBuilder img = new StringBuilder(), fx = new StringBuilder(), mat = new StringBuilder();
        for (int i = 0; i < matBodies.length; i += 2) {
            String file = matBodies[i], body = matBodies[i + 1];
            if (file != null) {
                // With a null file no image element is written, but the effect's surface still
                // names i<i>.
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

    /**
     * TEX samples sampler p through texcoord semantic UV, which model() binds to TEXCOORD set 1.
     */
    static final String TEX = "<texture texture='p' texcoord='UV'/>", DIFFUSE = "<phong><diffuse>" + TEX + "</diffuse></phong>";

    /** Writes a 10x1 RGB image, left then 9 times right, in the format of the file's extension. */
    static void image(Path file, int left, int right) throws IOException {
        // ext is the text after the last dot, e.g. "c.tif" gives "tif", which also picks the
        // ImageIO writer.
        String name = file.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1);
        BufferedImage bi = new BufferedImage(10, 1, BufferedImage.TYPE_INT_RGB);
        // The TGA is built by hand because the JDK's standard ImageIO writers include no TGA: an
        // 18-byte header and 10 pixels of 3 bytes each, 48 bytes in total.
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
                // Shifting by 0, 8 and 16 stores blue, green and red in that order, e.g. 0x102030
                // gives the bytes 0x30, 0x20, 0x10.
                tga[18 + 3 * x + i] = (byte) (c >> 8 * i); // BGR
            }
        }
        if (ext.equals("tga")) {
            Files.write(file, tga);
        } else {
            // ImageIO.write returns false when it finds no writer for the format, so a missing PNG
            // or TIFF writer fails here rather than later in the import.
            assertTrue(ImageIO.write(bi, ext, file.toFile()));
        }
    }

    /**
     * A file of the libraries and a node whose triangle (with the given sources and inputs) uses
     * "s0"; its instance binds every material "m<i>" as "s<i>", with the texcoord semantic UV as
     * TEXCOORD set 1.
     */
    static String model(String libs, String sources, String inputs) {
        // The loop stops at the first even index without a material, so material ids must run m0,
        // m2, m4 without gaps; only s0 is used by the triangle.
        String bind = "";
        for (int i = 0; libs.contains("<material id='m" + i + "'"); i += 2) {
            bind += "<instance_material symbol='s" + i + "' target='#m" + i + "'><bind_vertex_input semantic='UV' "
                    + "input_semantic='TEXCOORD' input_set='1'/></instance_material>";
        }
        // One triangle over the three positions (0,0,0), (1,0,0) and (0,1,0); every input uses
        // offset 0, so each index in <p> serves all of them.
        return Dae.doc("Y_UP", libs + "<library_geometries>" + MeshTest.geometry("g", "0 0 0 1 0 0 0 1 0", sources,
                "<triangles material='s0' count='1'><input semantic='VERTEX' source='#v' offset='0'/>" + inputs
                + "<p>0 1 2</p></triangles>") + "</library_geometries>" + Dae.scene("<node id='n'><instance_geometry "
                + "url='#g'><bind_material><technique_common>" + bind + "</technique_common></bind_material>"
                + "</instance_geometry></node>"));
    }

    /** Reads the libraries' model as a caller does. */
    C14ModelImporter read(String libs, ColImportOption... opts) throws IOException {
        C14ModelImporter imp = new C14ModelImporter();
        // Options are set only when some are given, so a plain read keeps the importer's defaults.
        if (opts.length > 0) {
            imp.setOptions(opts);
        }
        imp.read(Dae.write(dir, "m.dae", model(libs, "", "")));
        return imp;
    }

    static int argb(Image img, int x) {
        // Masking off alpha compares RGB only.
        return img.getPixelReader().getArgb(x, 0) & 0xFFFFFF;
    }

    @Test
    void pngTgaAndTiffTexturesBecomeMaps() throws IOException {
        String[] files = {"a.png", "b.tga", "c.tif"};
        int[][] expected = {{0xFF0000, 0x00FF00}, {0x0000FF, 0x808080}, {0x102030, 0xFFFFFF}};
        for (int i = 0; i < 3; i++) {
            image(dir.resolve(files[i]), expected[i][0], expected[i][1]);
        }
        // The fourth material, m6, uses a.png again, as its specular map and as an FCOLLADA bump
        // map.
        C14ModelImporter importer = read(dae("a.png", DIFFUSE, "b.tga", DIFFUSE, "c.tif", DIFFUSE, "a.png", "<phong>"
                + "<specular>" + TEX + "</specular></phong><extra><technique profile='FCOLLADA'><bump>" + TEX
                + "</bump></technique></extra>"));

        Map<String, PhongMaterial> mats = importer.getNamedMaterials();
        Map<Image, FilePath> paths = importer.getImageFilePaths();
        assertEquals(4, mats.size());
        // Without MAP_WRITABLEIMAGE the map is not a WritableImage.
        assertFalse(mats.get("m0").getDiffuseMap() instanceof WritableImage);
        // Within one effect, both uses of the same sampler give the very same Image.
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
        // Four entries for three files: a.png is declared by two image elements, i0 and i6, and
        // each gives its own Image.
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
        // The jar: URL with "!/" addresses entries inside t.zip, e.g. "jar:file:...t.zip!/b.tga".
        String jar = "jar:" + zip.toUri() + "!/";
        Map<String, PhongMaterial> mats = read(dae("a.png", DIFFUSE, jar + "b.tga", DIFFUSE, jar + "c.tif", DIFFUSE),
                ColImportOption.MAP_WRITABLEIMAGE).getNamedMaterials();
        // With MAP_WRITABLEIMAGE, a PNG map is a WritableImage and still holds the file's pixels.
        assertTrue(mats.get("m0").getDiffuseMap() instanceof WritableImage);
        assertEquals(0x00FF00, argb(mats.get("m0").getDiffuseMap(), 1));
        assertEquals(0x808080, argb(mats.get("m2").getDiffuseMap(), 1));
        assertEquals(0x102030, argb(mats.get("m4").getDiffuseMap(), 0));

        for (String broken : new String[] {"x.tga", "x.tif"}) {
            Files.writeString(dir.resolve(broken), "no image here, just some text of more than 44 bytes");
            // A .tga or .tif that holds no image makes read throw ImportException rather than
            // leaving the map empty.
            assertThrows(ImportException.class, () -> read(dae(broken, DIFFUSE)));
        }
    }

    static double opacity(C14ModelImporter imp, String mat) {
        return imp.getNamedMaterials().get(mat).getDiffuseColor().getOpacity();
    }

    @Test
    void opacityFollowsOpaqueModeAndReverseOption() throws IOException {
        // m0 has an opaque white transparent color and transparency 0.25; m2 uses RGB_ZERO with
        // transparency taken from param tp; m4 has transparency but no transparent color; m6 has a
        // transparent color with alpha 0.5 and no transparency.
        String dae = dae(null, "<phong><diffuse><color>0.2 0.4 0.6 1</color></diffuse><transparent><color>1 1 1 1</color>"
                + "</transparent><transparency><float>0.25</float></transparency></phong>",
                null, "<lambert><transparent opaque='RGB_ZERO'><color>0 1 0 0.5</color></transparent>"
                + "<transparency><param ref='tp'/></transparency></lambert>",
                null, "<phong><transparency><float>0.5</float></transparency></phong>",
                null, "<phong><transparent><color>1 1 1 0.5</color></transparent></phong>");
        C14ModelImporter imp = read(dae);
        // 1 * 0.25 gives opacity 0.25, and the RGB channels of the diffuse color stay as given.
        assertEquals(0.25, opacity(imp, "m0"), 1e-6);
        assertEquals(0.4, imp.getNamedMaterials().get("m0").getDiffuseColor().getGreen(), 1e-6);
        // m2's transparency comes through tp, which dae() sets to 0.25; the expected opacity
        // scales it by 0.715160 for the RGB_ZERO color (0,1,0) and, without the reverse option,
        // takes the result from 1.
        assertEquals(1 - 0.715160 * 0.25, opacity(imp, "m2"), 1e-6);
        // A transparency value alone, without a transparent color, leaves opacity at 1.
        assertEquals(1, opacity(imp, "m4"));
        assertEquals(0.5, opacity(imp, "m6"), 1e-6);

        imp = read(dae, ColImportOption.REVERSE_TRANSPARENCY);
        // REVERSE_TRANSPARENCY flips each result: m0 gives 1 - 0.25, m2 is no longer taken from 1,
        // and m4 stays opaque.
        assertEquals(0.75, opacity(imp, "m0"), 1e-6);
        assertEquals(0.715160 * 0.25, opacity(imp, "m2"), 1e-6);
        assertEquals(1, opacity(imp, "m4"));
    }

    @Test
    void resourceBaseResolvesTexturesInsteadOfTheFilesFolder() throws IOException {
        image(Files.createDirectories(dir.resolve("t")).resolve("a.png"), 0xFF0000, 0x00FF00);
        Path other = Files.createDirectories(dir.resolve("other/t"));
        image(other.resolve("a.png"), 0x0000FF, 0x000000);
        // The backslash in "t\a.png" is reported as "t/a.png" further down.
        File f = Dae.write(dir, "m.dae", model(dae("t\\a.png", DIFFUSE), "", ""));

        C14ModelImporter imp = new C14ModelImporter();
        // The base is dir/other, so t/a.png resolves to the blue picture in other/t, not the red
        // one next to m.dae.
        imp.setResourceBasePath(other.getParent().toString());
        imp.read(f);
        Image map = imp.getNamedMaterials().get("m0").getDiffuseMap();
        assertEquals(0x0000FF, argb(map, 0));
        assertEquals("t/a.png", imp.getImageFilePaths().get(map).getPath());
        assertEquals(other.resolve("a.png").toUri().getPath(), imp.getImageFilePaths().get(map).getUrl().getPath());

        // The URL base is dir, the model's own folder, so red shows that the earlier base path no
        // longer decides where t/a.png is found.
        imp.setResourceBaseUrl(dir.toUri().toURL());
        imp.read(f);
        assertEquals(0xFF0000, argb(imp.getNamedMaterials().get("m0").getDiffuseMap(), 0));
    }

    @Test
    void boundVertexInputPicksTheTexCoordSet() throws IOException {
        image(dir.resolve("a.png"), 0, 0);
        float[] uv = {0.25f, 0.5f, 0.75f, 1, 0.5f, 0};
        C14ModelImporter imp = new C14ModelImporter();
        // Set 0 is all zeros and set 1 holds the real coordinates; because the binding maps UV to
        // TEXCOORD set 1, the mesh must get t1.
        imp.read(Dae.write(dir, "m.dae", model(dae("a.png", DIFFUSE), MeshTest.source("t0", 2, "0 0 0 0 0 0")
                + MeshTest.source("t1", 2, "0.25 0.5 0.75 1 0.5 0"), "<input semantic='TEXCOORD' source='#t0' offset='0' "
                + "set='0'/><input semantic='TEXCOORD' source='#t1' offset='0' set='1'/>")));
        // The import's root Group holds the node's MeshView as its first child.
        TriangleMesh m = (TriangleMesh) ((MeshView) ((Group) imp.getImport()[0]).getChildren().get(0)).getMesh();
        for (int c = 0; c < 3; c++) {
            // faceSize(m) / 3 is the number of ints per face vertex, and the test takes the last
            // int of vertex c's group as its texcoord index, doubled because each texcoord has two
            // floats.
            int t = 2 * m.getFaces().get(MeshTest.faceSize(m) / 3 * (c + 1) - 1);
            assertEquals(uv[2 * c], m.getTexCoords().get(t));
            // V is flipped: for vertex 1, (0.75, 1) becomes (0.75, 0).
            assertEquals(1 - uv[2 * c + 1], m.getTexCoords().get(t + 1));
        }
    }

    @Test
    void setParamColorsACopyOfTheEffectsMaterial() throws IOException {
        // capped to 0..1 as the effect's own colors are
        String set = "<setparam ref='diffCol'><float4>-1 0 2 1</float4></setparam>";
        // The triangle uses s0, so the view shows m0, whose setparam turns diffCol to (-1,0,2),
        // capped to (0,0,1), blue. m2 uses the same effect without setparam and stays red, so
        // setparam works on a copy of the effect's material. Effect fx2 declares c outside
        // profile_COMMON.
        C14ModelImporter imp = read("<library_effects><effect id='fx'><profile_COMMON><newparam sid='diffCol'><float4>1 0 0 1"
                + "</float4></newparam><technique sid='t'><phong><diffuse><param ref='diffCol'/></diffuse></phong></technique>"
                + "</profile_COMMON></effect><effect id='fx2'><newparam sid='c'><float4>1 0 0 1</float4></newparam>"
                + "<profile_COMMON><technique sid='t'><phong/></technique></profile_COMMON></effect></library_effects>"
                + "<library_materials><material id='m0'><instance_effect url='#fx'>" + set + "</instance_effect></material>"
                + "<material id='m2'><instance_effect url='#fx'/></material><material id='m4'><instance_effect url='#fx2'>"
                + set.replace("diffCol", "c") + "</instance_effect></material></library_materials>");
        MeshView view = (MeshView) ((Group) imp.getImport()[0]).getChildren().get(0);
        assertEquals(Color.BLUE, ((PhongMaterial) view.getMaterial()).getDiffuseColor());
        assertEquals(Color.RED, imp.getNamedMaterials().get("m2").getDiffuseColor());
        // an effect-level param that no color refers to leaves the default colors
        assertEquals(Color.WHITE, imp.getNamedMaterials().get("m4").getDiffuseColor());
    }

    @Test
    void colorsOutsideZeroToOneAreCapped() throws IOException {
        // The diffuse (2,0.5,0.2) reached through param c is capped to (1,0.5,0.2), and the
        // specular (-0.5,0.5,1.5) is capped to (0,0.5,1).
        C14ModelImporter imp = read("<library_effects><effect id='fx'><profile_COMMON><newparam sid='c'><float4>2 0.5 0.2 1"
                + "</float4></newparam><technique sid='t'><phong><diffuse><param ref='c'/></diffuse><specular><color>-0.5 0.5 "
                + "1.5 1</color></specular></phong></technique></profile_COMMON></effect></library_effects><library_materials>"
                + "<material id='m0'><instance_effect url='#fx'/></material></library_materials>");
        assertEquals(Color.color(1, 0.5f, 0.2f), imp.getNamedMaterials().get("m0").getDiffuseColor());
        assertEquals(Color.color(0, 0.5f, 1), imp.getNamedMaterials().get("m0").getSpecularColor());
    }

    @Test
    void techniquesAfterAnFCOLLADATechniqueAreRead() throws IOException {
        // Effect a is not used by any material; m0 uses b, whose GOOGLEEARTH double_sided follows
        // an FCOLLADA technique in the same extra, and CullFace.NONE shows it was still read.
        String fcollada = "<technique profile='FCOLLADA'><spec_level><float>1</float></spec_level></technique>";
        C14ModelImporter imp = read("<library_effects><effect id='a'><profile_COMMON><technique sid='t'><lambert/><extra>"
                + fcollada + "</extra></technique></profile_COMMON></effect><effect id='b'><profile_COMMON><technique sid='t'>"
                + "<lambert/><extra>" + fcollada + "<technique profile='GOOGLEEARTH'><double_sided>1</double_sided></technique>"
                + "</extra></technique></profile_COMMON></effect></library_effects><library_materials><material id='m0'>"
                + "<instance_effect url='#b'/></material></library_materials>");
        MeshView view = (MeshView) ((Group) imp.getImport()[0]).getChildren().get(0);
        assertEquals(CullFace.NONE, view.getCullFace());
    }
}
