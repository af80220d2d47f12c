/*
 * Tests the update paths the game starts from Lua: opening the store, downloading a full APK or a
 * bsdiff patch that is checked by MD5, merged with the installed APK and handed to the package
 * installer, and downloading, unzipping and re-unzipping sub-game zips. Each test starts the game
 * activity, sends a JSON parameter through NormalEvent, waits for a started activity or a Lua
 * event, and inspects the started Intent, the files in the dot-named update directory on external
 * storage, and the CallResult and result values Lua received. Failures are read from the
 * updateFailed table, which update resets to -1 before each call so a code left by an earlier call
 * cannot satisfy an assertion.
 */
package com.lanveria.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.login.LoginController;
import com.lanveria.platform.interactive.NormalEvent;

import io.sigpipe.jbsdiff.Diff;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** updateApp, updateGoogleApp and callSubGameUnZip from Lua; the update server is played here. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The MIME type the install Intent must carry and the installer's filter accepts.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /** The system's package installer, as a device has it. */
    private static void installer(GameActivity game) throws Exception {
        // Registers an activity for VIEW of file: URIs with the APK type, so an install Intent
        // resolves in Robolectric's package manager.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType(APK);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    private static String md5(byte[] bytes) throws Exception {
        // signum 1 makes the digest a positive number and %032x pads it, so a digest starting with
        // byte 0x0a prints as "0a..." and not "a...".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static void update(String json) {
        Lua.setInt("updateFailed", "CallResult", -1);
        Lua.param("updateApp", json);
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().updateApp("updateApp"));
    }

    /**
     * Builds an updateApp parameter with version 2.0 and game id 7; the saved files below take
     * their names from these two, as in susun_2.0_7.apk.
     */
    private static String json(int type, int updmode, String url, String hash) {
        return "{\"type\":" + type + ",\"updmode\":" + updmode + ",\"ver\":\"2.0\",\"curVer\":\"\",\"gid\":7,"
                + "\"updateData\":{\"url\":\"" + url + "\",\"hash\":\"" + hash + "\"}}";
    }

    private static Intent awaitStarted(GameActivity game) {
        // peekNextStartedActivity leaves the Intent queued; getNextStartedActivity then removes
        // it, so the next call waits for a new start.
        Lua.await("an activity", () -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    private static String updateDir(GameActivity game) {
        // The update directory is external storage plus "/." plus the package name and a trailing
        // slash.
        return Environment.getExternalStorageDirectory().getPath() + "/." + game.getPackageName() + "/";
    }

    @Test
    public void updateAppOpensTheStoreOrInstallsTheCheckedApkOrThePatchedOne() throws Exception {
        GameActivity game = Lua.start().get();
        installer(game);
        // Type 1 with a googleUrl opens the store package instead of downloading the given URL.
        update("{\"type\":1,\"googleUrl\":\"https://play.google.com/store/apps/details?id=x\",\"updateData\":{\"url\":\"http://u.example/a.apk\"}}");
        assertEquals("com.android.vending", awaitStarted(game).getPackage());
        Lua.param("updateGoogleApp", "{\"type\":1,\"googleUrl\":\"https://play.google.com/store/apps/details?id=x\"}");
        Lua.call(() -> NormalEvent.getInstance().updateGoogleApp("updateGoogleApp"));
        // The market URI carries the app's own package name, not the id=x of googleUrl.
        assertEquals("market://details?id=com.lanveria.capsasusunly", awaitStarted(game).getDataString());

        byte[] apk = "the whole new apk".getBytes(StandardCharsets.UTF_8);
        // the installed APK's first bytes and the new one made from them
        byte[] old = new byte[4096];
        // The patch is diffed from only the first 4096 bytes of the installed APK to those bytes
        // plus six new ones, 4102 bytes in all; applying it to the whole installed APK must still
        // yield exactly those 4102 bytes.
        try (FileInputStream in = new FileInputStream(game.getPackageResourcePath())) {
            assertEquals(old.length, in.read(old));
        }
        byte[] patched = Arrays.copyOf(old, old.length + 6);
        System.arraycopy("v2.0.0".getBytes(StandardCharsets.UTF_8), 0, patched, old.length, 6);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, patched, patch);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            server.enqueue(new MockResponse().setBody(new Buffer().write(patch.toByteArray())));

            // The query ?v=2 on the address is left out of the saved name, which is
            // susun_2.0_7.apk.
            update(json(1, 2, server.url("/full.apk") + "?v=2", md5(apk)));
            Intent install = awaitStarted(game);
            assertEquals("com.android.packageinstaller.PackageInstallerActivity", install.getComponent().getClassName());
            assertEquals(APK, install.getType());
            assertEquals(updateDir(game) + "susun_2.0_7.apk", install.getData().getPath());
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
            Lua.awaitEvent("updateApp");
            assertEquals(1, Lua.callResult("updateApp"));
            // The progress value reaches Lua as the string "100".
            assertEquals("100", Lua.result("updateApp_progress"));

            // a patch (its address has no query) is merged with the installed APK
            update(json(1, 1, server.url("/app.patch").toString(), md5(patch.toByteArray())));
            install = awaitStarted(game);
            assertEquals(updateDir(game) + "susun_patch_2.0_7.apk", install.getData().getPath());
            assertArrayEquals(patched, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        }
    }

    @Test
    public void anyInstallerCanReadTheApkItIsGiven() throws Exception {
        GameActivity game = Lua.start().get();
        byte[] apk = "the whole new apk".getBytes(StandardCharsets.UTF_8);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            // No installer is registered here; the Intent is still a VIEW whose file can be read
            // back byte for byte.
            update(json(1, 2, server.url("/full.apk").toString(), md5(apk)));
            Intent install = awaitStarted(game);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        }
    }

    @Test
    public void eachFailureAnswersUpdateFailedWithItsCode() throws Exception {
        GameActivity game = Lua.start().get();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("tampered"));
            server.enqueue(new MockResponse().setBody("not a patch"));
            server.enqueue(new MockResponse().setResponseCode(404));

            // The body's MD5 does not match the given hash, so updateFailed gets 1 with an MD5
            // message and no APK is left on disk.
            update(json(1, 2, server.url("/full.apk").toString(), md5("the real apk".getBytes(StandardCharsets.UTF_8))));
            Lua.awaitEvent("updateApp");
            assertEquals(1, Lua.callResult("updateFailed"));
            assertTrue(Lua.result("updateFailed").contains("MD5"));
            assertFalse(new File(updateDir(game) + "susun_2.0_7.apk").exists());

            // The hash matches the body, so the MD5 check passes and the merge itself fails,
            // answering updateFailed with 2.
            update(json(1, 1, server.url("/app.patch").toString(), md5("not a patch".getBytes(StandardCharsets.UTF_8))));
            Lua.await("the merge failure", () -> Lua.callResult("updateFailed") == 2);
            assertTrue(Lua.result("updateFailed"), Lua.result("updateFailed").contains("apk merge failed"));

            // Type 2 with a 404 answers 3 both to updateApp and to updateFailed.
            update(json(2, 0, server.url("/game.zip").toString(), ""));
            Lua.awaitEvent("updateApp");
            assertEquals(3, Lua.callResult("updateApp"));
            assertEquals(3, Lua.callResult("updateFailed"));
        }
        // None of the failures started an installer or any other activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Builds an in-memory zip holding one entry with the given name and text.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void aSubGameIsUnzippedUnderFilesUpdateAndLuaHearsItsFiles() throws Exception {
        GameActivity game = Lua.start().get();
        // nothing downloaded yet: nothing to unzip
        Lua.param("callSubGameUnZip", "{\"gameId\":7,\"version\":\"1.0.0\"}");
        // Nothing has been downloaded for game 7 yet, so this call has no zip to unzip.
        Lua.call(() -> NormalEvent.getInstance().callSubGameUnZip());
        byte[] zip = zip("scripts/capsa/main.lua", "return 1");
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
            // Type 2 from version 0.0.0 to 1.0.0 for game 7, with the zip's own MD5 so the check
            // passes.
            update("{\"type\":2,\"ver\":\"1.0.0\",\"curVer\":\"0.0.0\",\"gid\":7,\"updateData\":{\"url\":\"" + server.url("/g.zip") + "\",\"hash\":\"" + md5(zip) + "\"}}");
            Lua.awaitEvent("updateApp");
        }
        assertEquals(1, Lua.callResult("updateLua"));
        JSONObject updated = new JSONObject(Lua.result("updateLua"));
        assertEquals(7, updated.getInt("gameId"));
        // The entry scripts/capsa/main.lua is reported as capsa/main: without the scripts/ prefix
        // and the .lua suffix.
        assertEquals("capsa/main", updated.getString("luaFileList"));
        // The entry keeps its path inside the zip under LoginController.PATH_UPDATE_LUA.
        File main = new File(LoginController.PATH_UPDATE_LUA, "scripts/capsa/main.lua");
        assertEquals("return 1", new String(Files.readAllBytes(main.toPath()), StandardCharsets.UTF_8));

        // the kept zip unzips again for its version; a broken one fails
        Files.delete(main.toPath());
        Lua.param("callSubGameUnZip", "{\"gameId\":7,\"version\":\"1.0.0\"}");
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().callSubGameUnZip());
        Lua.awaitEvent("unZipGameResource");
        assertEquals(1, Lua.callResult("unZipGameResource"));
        // The result is the game id as a string, and the unzip progress ends at 100.
        assertEquals("7", Lua.result("unZipGameResource"));
        assertEquals(100, Lua.callResult("unZipGameProgress"));
        assertTrue(main.isFile());

        // Only the first 60 bytes of a zip whose entry holds 5000 characters, saved under the
        // susungame_<version>_<gid>.zip name, so the zip for game 8 is cut short and the unzip
        // answers 2.
        try (FileOutputStream broken = new FileOutputStream(updateDir(game) + "susungame_1.0.0_8.zip")) {
            broken.write(Arrays.copyOf(zip("a.lua", "x".repeat(5000)), 60));
        }
        Lua.param("callSubGameUnZip", "{\"gameId\":8,\"version\":\"1.0.0\"}");
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().callSubGameUnZip());
        Lua.awaitEvent("unZipGameResource");
        assertEquals(2, Lua.callResult("unZipGameResource"));

        // a tenth patch release is older than the next minor version
        Files.write(new File(updateDir(game) + "susungame_1.0.10_9.zip").toPath(), zip);
        Lua.param("callSubGameUnZip", "{\"gameId\":9,\"version\":\"1.1.0\"}");
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().callSubGameUnZip());
        Lua.awaitEvent("unZipGameResource");
        assertEquals(1, Lua.callResult("unZipGameResource"));
    }
}
