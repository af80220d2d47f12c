/*
 * Exercises network jobs that the game starts from Lua: NormalEvent.httpPost,
 * AppHttpDownLoadController downloads with their cancel, VolleyController.getJsonData, and image
 * download and upload. Each test writes its input into Lua tables, runs the Java entry point
 * through Lua.call, waits for the named Lua event, and then reads what the Java side wrote back
 * into Lua tables or which Lua function it called last. MockWebServer serves its queued responses
 * in order, so within a test the requests must be made in the same order as the responses are
 * enqueued.
 */
package com.lanveria.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.lanveria.Lua;
import com.lanveria.network.volley.VolleyController;
import com.lanveria.platform.interactive.NormalEvent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** httpPost, file downloads, Volley and image upload from Lua, their servers played here. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fills http_request_execute.id and the per-id table http_request_<id> with the event, url,
     * the form body uid=42 and the timeout, clears callLua.name, then runs httpPost; the answer
     * comes back into that same per-id table and as a call to event_http_response_<event>.
     */
    private static void request(int id, String event, String url, int timeout) {
        Lua.setInt("http_request_execute", "id", id);
        Lua.setString("http_request_" + id, "event", event);
        Lua.setString("http_request_" + id, "url", url);
        Lua.setString("http_request_" + id, "data", "uid=42");
        Lua.setInt("http_request_" + id, "timeout", timeout);
        Lua.setString("callLua", "name", "");
        Lua.call(() -> NormalEvent.getInstance().httpPost());
    }

    @Test
    public void httpPostAnswersTheResponseAServerErrorAndTheTimeout() throws Exception {
        Lua.start();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
            server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
            // NO_RESPONSE reads the request but never answers, so only the timeout can end the
            // third request.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

            request(5, "login", server.url("/api").toString(), 5000);
            // The first request gets the first queued response, the 200 with the JSON body.
            Lua.await("the response", () -> "event_http_response_login".equals(Lua.lastCall()));
            RecordedRequest post = server.takeRequest();
            assertEquals("application/x-www-form-urlencoded", post.getHeader("content-type"));
            assertEquals("uid=42", post.getBody().readUtf8());
            // The response table names which request answered, and the per-id table records error
            // 0, the HTTP code and the body text.
            assertEquals(5, Lua.integer("http_response", "id"));
            assertEquals(3, Lua.integer("http_request_5", "step"));
            assertEquals(0, Lua.integer("http_request_5", "error"));
            assertEquals(200, Lua.integer("http_request_5", "code"));
            assertEquals("{\"ok\":1}", Lua.string("http_request_5", "ret"));

            request(6, "rank", server.url("/api").toString(), 5000);
            Lua.await("the server error", () -> "event_http_response_rank".equals(Lua.lastCall()));
            // A 500 still reaches Lua with its own code and body text rather than as an error with
            // code 0.
            assertEquals(500, Lua.integer("http_request_6", "code"));
            assertEquals("down", Lua.string("http_request_6", "ret"));

            // no answer within the timeout (at least a second)
            request(7, "slow", server.url("/api").toString(), 0);
            // With timeout 0 the answer is expected within one second of main-looper time, so
            // idleFor delivers it without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("timeout", Lua.string("http_request_7", "ret"));
            assertEquals(1, Lua.integer("http_request_7", "error"));
            assertEquals(0, Lua.integer("http_request_7", "code"));
            assertEquals("event_http_response_slow", Lua.lastCall());
            // the request gives up later: Lua has had its answer
            Thread.sleep(1500);
            assertEquals("event_http_response_slow", Lua.lastCall());
            assertEquals("timeout", Lua.string("http_request_7", "ret"));
        }
    }

    /**
     * Describes the task in the download_task table (id, URL, save path and the Lua function
     * onDownload to call back), clears the recorded event and starts the controller on that table.
     */
    private static void download(int id, String url, File target) {
        Lua.setInt("download_task", "id", id);
        Lua.setString("download_task", "downloadUrl", url);
        Lua.setString("download_task", "savePath", target.getPath());
        Lua.setString("download_task", "download_task", "onDownload");
        Lua.clearEvent();
        Lua.call(() -> AppHttpDownLoadController.getInstance().execute("download_task"));
    }

    @Test
    public void aDownloadTellsItsProgressAndPathAndACancelAnswersCancel() throws Exception {
        Lua.start();
        // 64 KiB of zeros served at full speed; the second response is 1 MiB throttled to 8 KiB
        // per 100 ms, 128 chunks or about 12.8 s, so it is still running when the duplicate and
        // the cancel arrive.
        byte[] body = new byte[64 * 1024];
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1024 * 1024])).throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));

            File target = new File(tmp.getRoot(), "dl/game.zip");
            download(31, server.url("/game.zip").toString(), target);
            Lua.awaitEvent("onDownload");
            // A finished download calls onDownload with 1 and the save path, and its progress
            // callback ends at 100; the file length must match the body exactly.
            assertEquals(1, Lua.callResult("onDownload"));
            assertEquals(target.getPath(), Lua.result("onDownload"));
            assertEquals(100, Lua.callResult("onDownload_progress"));
            assertEquals(body.length, target.length());

            download(32, server.url("/big.zip").toString(), new File(tmp.getRoot(), "dl/big.zip"));
            // Progress strictly between 0 and 100 proves the task is mid-transfer before the
            // duplicate is sent.
            Lua.await("some progress", () -> Lua.callResult("onDownload_progress") > 0 && Lua.callResult("onDownload_progress") < 100);
            // the same task again is refused while it runs
            download(32, server.url("/big.zip").toString(), new File(tmp.getRoot(), "dl/big.zip"));
            Lua.idle();
            // The refusal is shown as a toast, which only appears once the main looper has idled.
            assertEquals("该下载任务已添加，请勿重复添加", ShadowToast.getTextOfLatestToast());
            // The cancel names the running task by its id 32, and onDownload then answers 2
            // instead of 1.
            Lua.setInt("callCancelDownload", "callCancelDownload_id", 32);
            Lua.call(() -> NormalEvent.getInstance().callCancelDownload("callCancelDownload"));
            Lua.awaitEvent("onDownload");
            assertEquals(2, Lua.callResult("onDownload"));
        }
    }

    @Test
    public void volleyAnswersTheBodyOrTheFailure() throws Exception {
        Lua.start();
        List<String> heard = new ArrayList<>();
        try (MockWebServer server = new MockWebServer()) {
            // Three answers in turn: a JSON body, an empty body and a 404.
            server.enqueue(new MockResponse().setBody("{\"notice\":\"hi\"}"));
            server.enqueue(new MockResponse().setBody(""));
            server.enqueue(new MockResponse().setResponseCode(404));
            // Each round clears the event and waits for getNotice before the next request, so
            // every request meets its own queued response.
            for (int i = 0; i < 3; i++) {
                Lua.clearEvent();
                Lua.call(() -> VolleyController.getInstance().getJsonData(server.url("/notice").toString(), "getNotice",
                        (status, msg) -> heard.add(status + " " + msg)));
                Lua.awaitEvent("getNotice");
            }
        }
        // The JSON body comes back with status 1; the empty body gives status 0 with a fixed
        // message, and the 404 is only checked to start with "0 " because its message comes from
        // the failure.
        assertEquals(List.of("1 {\"notice\":\"hi\"}", "0 response was null or space "), heard.subList(0, 2));
        assertTrue(heard.get(2), heard.get(2).startsWith("0 "));
        assertEquals(0, Lua.callResult("getNotice"));
    }

    @Test
    public void downLoadImageSavesThePngAndUploadImagePostsIt() throws Exception {
        Lua.start();
        // The image helpers need mounted external storage, and Lua.imagePath points them at a
        // temporary folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File images = tmp.newFolder("images");
        Lua.imagePath(images.getPath());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8×8 PNG is served so the saved me.png holds genuine image bytes, not an arbitrary
        // body.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            server.enqueue(new MockResponse().setBody("{\"data\":{\"result\":1,\"icon\":\"me_42.png\"}}"));
            server.enqueue(new MockResponse().setBody("{\"data\":{\"result\":0}}"));

            Lua.param("DownLoadImage", "{\"ImageName\":\"me\",\"ImageUrl\":\"" + server.url("/me.png") + "\"}");
            Lua.clearEvent();
            Lua.call(() -> NormalEvent.getInstance().downLoadImage("downLoadImage"));
            Lua.awaitEvent("DownLoadImage");
            // The answer to Lua echoes only ImageName, without the URL.
            assertEquals("{\"ImageName\":\"me\"}", Lua.result("DownLoadImage"));
            assertTrue(new File(images, "me.png").length() > 0);
            // Draining the image request leaves the first upload as the next recorded request.
            server.takeRequest();

            Lua.param("uploadImage", "{\"ImageName\":\"me\",\"Api\":\"api1\",\"Url\":\"" + server.url("/upload") + "\"}");
            // The two uploads meet the two queued JSON answers: result 1 answers the icon name
            // from the server, result 0 answers the fixed fallback text.
            for (String answer : new String[] {"me_42.png", "未知原因"}) {
                Lua.clearEvent();
                Lua.call(() -> NormalEvent.getInstance().uploadImage("uploadImage"));
                Lua.awaitEvent("uploadImage");
                assertEquals(answer, Lua.result("uploadImage"));
            }
            // The first upload is a multipart form carrying the Api value in an "api" field and
            // the image in an "icon" part whose filename is icon.jpg, although the file on disk is
            // me.png.
            RecordedRequest upload = server.takeRequest();
            String form = upload.getBody().readUtf8();
            assertTrue(upload.getHeader("Content-Type"), upload.getHeader("Content-Type").startsWith("multipart/form-data"));
            assertTrue(form, form.contains("name=\"api\"\r\n\r\napi1") && form.contains("name=\"icon\";filename=\"icon.jpg\""));
            assertEquals(0, Lua.callResult("uploadImage"));

            // no such image: the failure
            Files.delete(new File(images, "me.png").toPath());
            Lua.clearEvent();
            Lua.call(() -> NormalEvent.getInstance().uploadImage("uploadImage"));
            Lua.awaitEvent("uploadImage");
            // With the image gone the call still reports to Lua, with CallResult 0.
            assertEquals(0, Lua.callResult("uploadImage"));
        }
    }
}
