/*
 * Tests HttpUtils under Robolectric against a local MockWebServer. The first test sends three
 * requests and checks the Bundle each call returns: the status, each response header under its own
 * name, and the body bytes, with a gzip body expanded and a 404 answer carrying no body. The
 * second test checks that genURL and generateBareCodeURL build query strings whose sign parameter
 * equals SignUtils.getSign over all the other parameters, and that any query already on the
 * address is kept.
 */
package com.lanveria.godsdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void getAndPostReturnStatusHeadersAndBody() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes read at enqueue time form a
        // complete gzip member.
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("packed".getBytes("UTF-8"));
        }
        try (MockWebServer server = new MockWebServer()) {
            // The server answers in enqueue order, so the doGet, the doPost and the second doGet
            // must run in exactly this sequence to get "plain", the gzip body and the 404.
            server.enqueue(new MockResponse().setBody("plain").addHeader("X-Order", "7"));
            server.enqueue(new MockResponse().setBody(new Buffer().write(zipped.toByteArray()))
                    .addHeader("Content-Encoding", "gzip"));
            server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
            HttpUtils http = new HttpUtils(activity);

            Bundle get = http.doGet(server.url("/order").toString());
            assertEquals(200, get.getInt(HttpUtils.HTTP_STATUS));
            // Response headers come back as Bundle strings keyed by the header name itself.
            assertEquals("7", get.getString("X-Order"));
            assertEquals("plain", new String(get.getByteArray(HttpUtils.HTTP_BODY), "UTF-8"));
            // takeRequest returns recorded requests in arrival order, so this is the first call's
            // method.
            assertEquals("GET", server.takeRequest().getMethod());

            Bundle post = http.doPost(server.url("/order").toString());
            // The Content-Encoding header makes the test expect the decompressed text, not the raw
            // gzip bytes.
            assertEquals("packed", new String(post.getByteArray(HttpUtils.HTTP_BODY), "UTF-8"));
            assertEquals("POST", server.takeRequest().getMethod());

            Bundle missing = http.doGet(server.url("/none").toString());
            assertEquals(404, missing.getInt(HttpUtils.HTTP_STATUS));
            // A non-2xx answer still reports its status but leaves HTTP_BODY unset.
            assertNull(missing.getByteArray(HttpUtils.HTTP_BODY));
        }
    }

    @Test
    public void orderUrlsCarryTheSignedParameters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> args = new HashMap<>();
        args.put("appid", "1");
        args.put("pmode", "12");
        args.put("mid", "42");
        args.put("time", "100");

        Uri url = Uri.parse(HttpUtils.genURL(activity, "http://127.0.0.1/pay", args));
        assertEquals("12", url.getQueryParameter("pmode"));
        // sid was not passed in, yet genURL adds it with an empty value.
        assertEquals("", url.getQueryParameter("sid"));
        assertTrue(new JSONObject(url.getQueryParameter("client_data")).has("imei"));
        HashMap<String, String> signed = new HashMap<>();
        // Every query parameter except sign goes into the map, including ones genURL added itself
        // such as sid and client_data, so the signature must cover all of them.
        for (String key : url.getQueryParameterNames()) {
            if (!key.equals("sign")) {
                signed.put(key, url.getQueryParameter(key));
            }
        }
        assertEquals(SignUtils.getSign(signed), url.getQueryParameter("sign"));
        // an address with a query of its own keeps it apart
        Uri queried = Uri.parse(HttpUtils.genURL(activity, "http://127.0.0.1/pay?from=game", args));
        assertEquals("game", queried.getQueryParameter("from"));
        assertEquals("12", queried.getQueryParameter("pmode"));

        // sitemid, mid, pamount and item_id are absent, so the answer is a ret 0 object that names
        // the missing fields.
        String missing = HttpUtils.generateBareCodeURL(activity,
                "{\"appid\":\"1\",\"sid\":\"2\",\"url\":\"http://127.0.0.1/bare\",\"ext\":\"\",\"appkey\":\"k\"}");
        assertTrue(missing, missing.startsWith("{'ret':0") && missing.contains("sitemid") && missing.contains("pamount"));
        String order = HttpUtils.generateBareCodeURL(activity, "{\"appid\":\"1\",\"sid\":\"2\",\"url\":\"http://127.0.0.1/bare\","
                + "\"ext\":\"\",\"appkey\":\"k\",\"sitemid\":\"s\",\"mid\":\"m\",\"pamount\":\"5\",\"item_id\":\"i\"}");
        assertTrue(order, order.startsWith("{'ret':1, 'result':'http://127.0.0.1/bare?"));
        // appkey feeds the signing but must not appear in the returned address.
        assertFalse(order, order.contains("appkey"));
        assertTrue(order, order.contains("sign="));
        String queriedOrder = HttpUtils.generateBareCodeURL(activity, "{\"appid\":\"1\",\"sid\":\"2\",\"url\":\"http://127.0.0.1/bare?from=game\","
                + "\"ext\":\"\",\"appkey\":\"k\",\"sitemid\":\"s\",\"mid\":\"m\",\"pamount\":\"5\",\"item_id\":\"i\"}");
        // An address that already has a query gets the new parameters joined with "&" rather than
        // a second "?".
        assertTrue(queriedOrder, queriedOrder.startsWith("{'ret':1, 'result':'http://127.0.0.1/bare?from=game&"));
    }
}
