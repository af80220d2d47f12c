/*
 * Checks that HttpRequest reports a POST whose answer comes too late through its callback as error
 * 1, with a message containing "Timeout" and code 0.
 */
package com.lanveria.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Builds the request as a Message whose Bundle holds the url, the timeout and the form data,
     * then blocks up to ten seconds for the callback's answer.
     */
    private Object[] post(String url, int timeout) throws InterruptedException {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putInt("timeout", timeout);
        data.putString("data", "a=1&b=2");
        msg.setData(data);
        BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
        // The callback's error, ret and code are packed in that order into one array, which the
        // assertions index as 0, 1 and 2.
        new HttpRequest().execute(msg, (requestMsg, error, ret, code) -> answers.add(new Object[]{error, ret, code}));
        Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void aTimeoutAnswersErrorOne() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The headers are held back three seconds, ten times the 300 timeout passed below, so
            // the timeout is reached before any answer.
            server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));

            Object[] answer = post(server.url("/api").toString(), 300);
            assertEquals(1, answer[0]);
            assertTrue((String) answer[1], ((String) answer[1]).contains("Timeout"));
            assertEquals(0, answer[2]);
        }
    }
}
