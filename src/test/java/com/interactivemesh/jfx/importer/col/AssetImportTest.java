/*
 * Tests reading a COLLADA document's asset block in three ways of naming the file, and the
 * exceptions raised on failing input and after close. It also tests the hook that runs once per
 * read, and the number-splitting and path-folding helpers of CUtils. Each test writes its
 * documents into the JUnit temporary folder. The asset-only document has no scene element, and the
 * test expects getImport to return null for it.
 */
package com.interactivemesh.jfx.importer.col;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.interactivemesh.jfx.importer.ImportException;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetImportTest {

    @TempDir
    Path dir;

    /**
     * The title is padded with spaces and the test expects it back as "Two boxes", so the reader
     * trims element text; the unit keeps both its name and its meter factor.
     */
    private static final String ASSET_DAE = "<?xml version=\"1.0\"?>\n"
            + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\"><asset>"
            + "<contributor><author>Ann</author><authoring_tool>Tool 1</authoring_tool></contributor>"
            + "<contributor><author>Bob</author><copyright>2026</copyright></contributor>"
            + "<created>2026-01-02T03:04:05Z</created><title> Two boxes </title>"
            + "<unit name=\"inch\" meter=\"0.0254\"/><up_axis>Z_UP</up_axis></asset>"
            + "<library_animations><animation><source id=\"s\"/></animation></library_animations></COLLADA>";

    @Test
    void readsAssetFromFileRelativePathAndUrl() throws Exception {
        File file = Dae.write(dir, "asset.dae", ASSET_DAE);
        // The String overload gets a path relative to the working directory, so this checks that
        // relative paths resolve, not only absolute ones.
        String relative = Paths.get(System.getProperty("user.dir")).relativize(file.toPath()).toString();
        Consumer<C14ModelImporter> fileRead = importer -> importer.read(file);
        Consumer<C14ModelImporter> pathRead = importer -> importer.read(relative);
        // toURL declares MalformedURLException, which a Consumer cannot throw, so it is rethrown
        // as an AssertionError that fails the test.
        Consumer<C14ModelImporter> urlRead = importer -> {
            try {
                importer.read(file.toURI().toURL());
            } catch (java.net.MalformedURLException ex) {
                throw new AssertionError(ex);
            }
        };
        // A fresh importer for each way of reading, so state left by an earlier read cannot make a
        // later one pass.
        for (Consumer<C14ModelImporter> read : java.util.List.of(fileRead, pathRead, urlRead)) {
            C14ModelImporter importer = new C14ModelImporter();
            read.accept(importer);
            ColAsset asset = importer.getAsset();
            assertEquals("1.4.1", asset.getVersion());
            assertEquals("Two boxes", asset.getTitle());
            assertEquals(ColAsset.UpAxis.Z_UP, asset.getUpAxis());
            assertEquals("inch", asset.getUnitName());
            // An exact float comparison holds because the same text parsed as a float gives the
            // same value as the literal 0.0254f.
            assertEquals(0.0254f, asset.getUnitMeter());
            assertEquals("2026-01-02T03:04:05Z", asset.getCreatedDate());
            ColAsset.Contributor[] contributors = asset.getContributors();
            // Both contributors are kept in file order, each with only the fields its element has.
            assertEquals(2, contributors.length);
            assertEquals("Tool 1", contributors[0].getAuthoringTool());
            assertEquals("Bob", contributors[1].getAuthor());
            assertEquals("2026", contributors[1].getCopyright());
            assertNull(importer.getImport());
        }
    }

    @Test
    void failuresThrow() throws Exception {
        // One importer goes through the failures in turn: a missing file, a directory, a missing
        // path string and an asset element that is never closed each raise ImportException. Mixing
        // NONE with another option is rejected as IllegalArgumentException. After close, even a
        // well-formed file must fail to read.
        C14ModelImporter importer = new C14ModelImporter();
        assertThrows(ImportException.class, () -> importer.read(dir.resolve("missing.dae").toFile()));
        assertThrows(ImportException.class, () -> importer.read(dir.toFile()));
        assertThrows(ImportException.class, () -> importer.read(dir.resolve("missing.dae").toString()));
        File broken = Dae.write(dir, "broken.dae", "<COLLADA version=\"1.4.1\"><asset></COLLADA>");
        assertThrows(ImportException.class, () -> importer.read(broken));
        assertThrows(IllegalArgumentException.class,
                () -> importer.setOptions(ColImportOption.NONE, ColImportOption.GENERATE_NORMALS));
        importer.close();
        File good = Dae.write(dir, "good.dae", ASSET_DAE);
        assertThrows(ImportException.class, () -> importer.read(good));
    }

    @Test
    void onFileImportedRunsOncePerRead() throws Exception {
        // A one-slot array, because the anonymous subclass cannot change a captured local, which
        // has to be effectively final.
        int[] calls = {0};
        C14ModelImporter importer = new C14ModelImporter() {
            @Override
            public void onFileImported() {
                calls[0]++;
            }
        };
        File file = Dae.write(dir, "asset.dae", ASSET_DAE);
        importer.read(file);
        importer.read(file);
        assertEquals(2, calls[0]);
        // A failed read must not run the hook, so the count stays at two.
        assertThrows(ImportException.class, () -> importer.read(dir.toFile()));
        assertEquals(2, calls[0]);
    }

    @Test
    void splitsNumbers() {
        CUtils cUtils = new CUtils();
        char[] chars = " 1.5\n-2e1\t3 ".toCharArray();
        float[] floats = new float[3];
        // Splits on space, newline and tab, skipping leading and trailing whitespace, and parses
        // exponents: -2e1 becomes -20.
        cUtils.splitFloatIntoA(chars, chars.length, floats);
        assertArrayEquals(new float[] {1.5f, -20f, 3f}, floats);
        float[] fewer = {9, 9, 9, 9};
        // With fewer numbers than slots, only the first slots are written: "1 2" fills slots 0 and
        // 1, and the 9s in slots 2 and 3 survive.
        cUtils.splitFloatInto("1 2", fewer);
        assertArrayEquals(new float[] {1, 2, 9, 9}, fewer);
        char[] ints = "0 12\n345 -1".toCharArray();
        int[] values = new int[4];
        // This variant accepts a leading minus, so -1 parses.
        cUtils.splitPosNegIntsInto(ints, ints.length, values);
        assertArrayEquals(new int[] {0, 12, 345, -1}, values);
        // splitIntegerInto rejects the -1 once it has room to reach it. With three slots it stops
        // after 345 and never sees -1, so no exception follows.
        assertThrows(ImportException.class, () -> cUtils.splitIntegerInto(ints, ints.length, new int[4]));
        int[] three = new int[3];
        cUtils.splitIntegerInto(ints, ints.length, three);
        assertArrayEquals(new int[] {0, 12, 345}, three);
    }

    @Test
    void foldsPaths() throws Exception {
        CUtils cUtils = new CUtils();
        // Base and relative path are joined and the dots folded: /a/b/ plus ../c/./d.png goes up
        // to /a/, then into c, giving /a/c/d.png.
        assertEquals("/a/c/d.png", cUtils.normalizePath("/a/b/", "../c/./d.png"));
        // Going above the root stays at the root: /a/ plus ../../d.png gives /d.png.
        assertEquals("/d.png", cUtils.normalizePath("/a/", "../../d.png"));
        // A path with no root, drive or scheme yields null. A drive-letter path and a rooted path
        // come back as file: URLs with their dots folded, and an http URL comes back unchanged.
        assertNull(cUtils.getUrlForAbsolutPath("tex/d.png"));
        assertEquals("file:/C:/m/d.png", cUtils.getUrlForAbsolutPath("C:/m/x/../d.png").toString());
        assertEquals("file:/m/d.png", cUtils.getUrlForAbsolutPath("/m/./d.png").toString());
        assertEquals("http://h/m/d.png", cUtils.getUrlForAbsolutPath("http://h/m/d.png").toString());
    }
}
