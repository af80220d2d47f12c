/*
 * Runs AppHttpDownLoadController downloads against a MockWebServer and checks the result code each
 * one reports, the Range header it sends and the bytes left on disk. The download helper registers
 * a listener that takes the finished task off the controller and hands its result to a one-slot
 * queue, so each call in a test blocks until that download ends or ten seconds pass. Here a
 * complete file reports 1 and a server error reports 3, whether the file was resumed, replaced or
 * fetched in chunks.
 */
package com.lanveria.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanveria.Lua;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

    /**
     * A fresh root for each test, so a partial file written by one test never seeds a download in
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int download(int id, String url, File target) throws InterruptedException {
        // One slot is enough because a download reports a single result; a second add would throw
        // IllegalStateException and surface as a failure.
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(1);
        AppHttpDownLoadController.getInstance().execute("download", id, url, target.getPath(), new HttpDownload.DownLoadListener() {
            public void onDownloadProgress(HttpDownloadMode mode, int progress) {
            }

            public void onDownloadResult(HttpDownloadMode mode, int result) {
                // The task is removed by its download id before the result is queued, so the
                // controller no longer holds it by the time poll returns.
                AppHttpDownLoadController.getInstance().removeTask(mode.getDownloadId());
                results.add(result);
            }
        });
        // poll gives null if no result arrives within ten seconds, which the assert turns into a
        // "no result" failure rather than a hang.
        Integer result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return result;
    }

    @Test
    public void resumesAPartialFileAndFailsOnAServerError() throws Exception {
        Lua.start();
        File target = new File(tmp.getRoot(), "pkg/game.zip");
        target.getParentFile().mkdirs();
        // Five bytes already on disk make the downloader ask only for the rest, which the Range
        // check below confirms as bytes=5-.
        Files.write(target.toPath(), "01234".getBytes(StandardCharsets.UTF_8));
        try (MockWebServer server = new MockWebServer()) {
            // A 206 with bytes 5-9/10 supplies exactly the missing five bytes, so appending them
            // to "01234" gives the ten-byte "0123456789".
            server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 5-9/10").setBody("56789"));
            server.enqueue(new MockResponse().setResponseCode(500));

            assertEquals(1, download(7, server.url("/game.zip").toString(), target));
            RecordedRequest request = server.takeRequest();
            assertEquals("bytes=5-", request.getHeader("Range"));
            assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

            // A fresh target meets the queued 500 and reports 3.
            assertEquals(3, download(8, server.url("/other.zip").toString(), new File(tmp.getRoot(), "other.zip")));
        }
    }

    @Test
    public void aWholeFileForARangeOrAnUnknownLengthIsSavedWhole() throws Exception {
        Lua.start();
        File target = new File(tmp.getRoot(), "whole.zip");
        Files.write(target.toPath(), "01234".getBytes(StandardCharsets.UTF_8));
        try (MockWebServer server = new MockWebServer()) {
            // the server ignores the Range
            server.enqueue(new MockResponse().setBody("0123456789"));
            // A chunked body carries no Content-Length, so the total length is unknown while the
            // file is written; chunks of 4 bytes split the ten letters 4+4+2.
            server.enqueue(new MockResponse().setChunkedBody("abcdefghij", 4));
            // The "*" total leaves the full length unknown, yet the 206 is still appended to the
            // five-byte partial file.
            server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 5-9/*").setBody("56789"));

            // The plain 200 replaces the partial file instead of being appended to it: the result
            // is ten bytes, not fifteen.
            assertEquals(1, download(9, server.url("/whole.zip").toString(), target));
            assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
            File chunked = new File(tmp.getRoot(), "chunked.zip");
            assertEquals(1, download(10, server.url("/chunked.zip").toString(), chunked));
            assertEquals("abcdefghij", new String(Files.readAllBytes(chunked.toPath()), StandardCharsets.UTF_8));
            // the rest of a partial file, of a length the server doesn't give
            File ranged = new File(tmp.getRoot(), "ranged.zip");
            Files.write(ranged.toPath(), "01234".getBytes(StandardCharsets.UTF_8));
            assertEquals(1, download(11, server.url("/ranged.zip").toString(), ranged));
            assertEquals("0123456789", new String(Files.readAllBytes(ranged.toPath()), StandardCharsets.UTF_8));
        }
    }
}
