/*
 * Builds small zip archives in a JUnit temporary folder and checks ZipUtil. In the first test,
 * unZip writes each entry under the target folder and getZipLuaFileList reports the Lua scripts.
 * In the second, unZip returns false for an entry whose path climbs out of the folder and for an
 * archive that does not exist.
 */
package com.lanveria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes alternating entry names and text contents, so an odd count throws on the missing
     * content. Each call creates "game.zip", and TemporaryFolder refuses an existing name, so a
     * test can call this only once.
     */
    private File zip(String... namesAndContents) throws Exception {
        File zip = tmp.newFile("game.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipsIntoTheGivenFolderAndListsLuaFiles() throws Exception {
        File zip = zip("scripts/game/main.lua", "print(1)", "images/a.png", "png");
        String out = tmp.getRoot() + "/update/";

        assertTrue(ZipUtil.unZip(zip.getPath(), out));
        assertEquals("print(1)", new String(Files.readAllBytes(new File(out, "scripts/game/main.lua").toPath())));
        assertTrue(new File(out, "images/a.png").isFile());
        // "scripts/game/main.lua" is listed as "game/main", without the "scripts/" prefix or the
        // ".lua" suffix, and the png entry is not listed.
        assertEquals(Arrays.asList("game/main"), ZipUtil.getZipLuaFileList(zip.getPath()));
    }

    @Test
    public void refusesAnEntryOutsideTheFolderAndAMissingArchive() throws Exception {
        File zip = zip("../evil.lua", "x");

        assertFalse(ZipUtil.unZip(zip.getPath(), tmp.getRoot() + "/update/"));
        // "../evil.lua" resolved against "update/" would land in the temporary root, so this
        // checks that nothing was written there.
        assertFalse(new File(tmp.getRoot(), "evil.lua").exists());
        assertFalse(ZipUtil.unZip(tmp.getRoot() + "/missing.zip"));
    }
}
