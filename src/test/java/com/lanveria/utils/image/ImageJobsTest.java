/*
 * Runs the game's image jobs under Robolectric and plays the external apps by hand. The test
 * answers the gallery, camera and crop intents and writes the PNGs those apps would save. It then
 * reads back what the Lua bridge reports for each selectImage type, with a MockWebServer standing
 * in for the upload address. It also checks that ScreenShot saves a decodable PNG under the image
 * path and that sending the APK starts a chooser only once a Bluetooth sharer is registered. Each
 * step waits on its Lua event before asserting.
 */
package com.lanveria.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.platform.interactive.NormalEvent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** selectImage's gallery, camera and feedback picks, the screenshot and sending the APK. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * Writes a blank ARGB bitmap of the given size as a PNG. It creates the parent folders first,
     * so paths such as DCIM/ or images/ work on fresh storage. The tests use it both for the
     * picked picture and for the files the fake camera and crop apps save.
     */
    private static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sets the selectImage type and JSON parameter, clears earlier events so awaitEvent sees only
     * this job's answer, and runs the request through the bridge. It then lets pending work run
     * and returns the activity intent the job started, for the test to answer.
     */
    private static Intent select(GameActivity game, int type, String json) {
        Lua.setInt("selectImage", "selectImage", type);
        Lua.param("selectImage", json);
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().selectImage("selectImage"));
        Lua.idle();
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    /** The crop app writes its PNG where it was asked to and answers. */
    private static void crop(GameActivity game, boolean writes) throws Exception {
        // The crop request must be the next started activity. With writes true, a PNG of exactly
        // the requested outputX by outputY is saved at the EXTRA_OUTPUT path. With writes false,
        // no file appears, which the last case uses for a crop that saved nothing.
        Intent crop = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        if (writes) {
            png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        }
        shadowOf(game).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void pickedOrTakenImagesAreCroppedSavedAndUploadedOrNamed() throws Exception {
        GameActivity game = Lua.start().get();
        // The jobs save under external storage, so its state is set to mounted before any job
        // runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = new File(Environment.getExternalStorageDirectory(), "images");
        Lua.imagePath(images.getPath());
        File picked = png(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png"), 960, 1280);
        try (MockWebServer server = new MockWebServer()) {
            // Two success answers are queued in the order the uploads happen: the gallery pick
            // gets me_42.png and the camera shot gets me_43.png.
            server.enqueue(new MockResponse().setBody("{\"data\":{\"result\":1,\"icon\":\"me_42.png\"}}"));
            server.enqueue(new MockResponse().setBody("{\"data\":{\"result\":1,\"icon\":\"me_43.png\"}}"));
            String json = "{\"ImageName\":\"me\",\"Api\":\"api1\",\"Url\":\"" + server.url("/upload") + "\"}";

            // 1: the gallery, a 120 square crop, the upload
            Intent gallery = select(game, 1, json);
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(game).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            crop(game, true);
            Lua.awaitEvent("selectImage");
            assertEquals("me_42.png", Lua.result("selectImage"));
            assertEquals(1, Lua.callResult("selectImage"));
            // me.png is named from ImageName and is 120 wide, the width the crop was asked for and
            // wrote.
            assertEquals(120, BitmapFactory.decodeFile(new File(images, "me.png").getPath()).getWidth());
            // The upload body carries a part named icon.
            assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"icon\""));

            // 2: the camera writes its shot where the game's provider says, then the crop
            Intent camera = select(game, 2, json);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", shot.getScheme());
            // The fake camera's shot is a PNG saved as camera.jpg in the image folder. After the
            // crop, the job has removed it, as the check below expects.
            png(new File(images, "camera.jpg"), 640, 480);
            shadowOf(game).receiveResult(camera, Activity.RESULT_OK, new Intent());
            crop(game, true);
            Lua.awaitEvent("selectImage");
            assertEquals("me_43.png", Lua.result("selectImage"));
            assertTrue(!new File(images, "camera.jpg").exists());

            // an answer without its data is a failed upload
            server.enqueue(new MockResponse().setBody("{\"code\":1}"));
            gallery = select(game, 1, json);
            shadowOf(game).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            crop(game, true);
            Lua.awaitEvent("selectImage");
            // A reply without its data object gives a call result of 0, although the crop itself
            // succeeded.
            assertEquals(0, Lua.callResult("selectImage"));
        }

        // 3: feedback keeps the picture's shape (480 wide) and answers its name
        Intent gallery = select(game, 3, "{\"ImageName\":\"fb\"}");
        shadowOf(game).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Peek leaves the crop intent queued, so crop() below can still take it and answer it.
        Intent crop = shadowOf(game).peekNextStartedActivityForResult().intent;
        // The picked picture is 960 by 1280; at 480 wide its shape gives 480 * 1280 / 960 = 640
        // for outputY.
        assertEquals(640, crop.getIntExtra("outputY", 0));
        crop(game, true);
        Lua.awaitEvent("selectImage");
        // With no Url in the parameter, the answer is the bare ImageName rather than a name
        // returned by an upload.
        assertEquals("fb", Lua.result("selectImage"));
        assertEquals(1, Lua.callResult("selectImage"));

        // a crop that saved nothing answers the failure
        gallery = select(game, 1, "{\"ImageName\":\"no\"}");
        shadowOf(game).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(game, false);
        Lua.awaitEvent("selectImage");
        assertEquals(0, Lua.callResult("selectImage"));
    }

    @Test
    public void theScreenShotIsSavedAsAPngUnderTheImagePath() throws Exception {
        Lua.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = new File(Environment.getExternalStorageDirectory(), "images");
        // This test writes no picture first, so it creates the image folder itself before the shot
        // is saved there.
        images.mkdirs();
        Lua.imagePath(images.getPath());
        Lua.clearEvent();
        // Takes a file name and an event name; the answer is the full path under the image path,
        // and the checks below require it to decode as a bitmap.
        Lua.call(() -> new ScreenShot().executeScreenShot("shot.png", "screenShot"));
        Lua.awaitEvent("screenShot");
        assertEquals(new File(images, "shot.png").getPath(), Lua.result("screenShot"));
        assertTrue(BitmapFactory.decodeFile(Lua.result("screenShot")) != null);
    }

    /**
     * Registers the component as an activity accepting ACTION_SEND with any MIME type in the
     * default category, so the package manager can find it as a share target.
     */
    private static void sharer(GameActivity game, String packageName, String activity) throws Exception {
        ComponentName component = new ComponentName(packageName, activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void theApkGoesToBluetoothOnly() throws Exception {
        GameActivity game = Lua.start().get();
        sharer(game, "com.example.chat", "com.example.chat.ShareActivity");
        // Only a non-Bluetooth sharer exists here, so the call shows the toast and starts no
        // activity.
        Lua.call(() -> NormalEvent.getInstance().openBuleTouthAndSendApk());
        Lua.idle();
        assertEquals("Can't find bluetooth", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Once the Bluetooth launcher is registered, the same call starts a chooser. It wraps an
        // ACTION_SEND aimed at the Bluetooth package that streams the installed APK from
        // sourceDir.
        sharer(game, "com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        Lua.call(() -> NormalEvent.getInstance().openBuleTouthAndSendApk());
        Lua.idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", send.getPackage());
        assertEquals(game.getApplicationInfo().sourceDir, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
