package com.lanveria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.platform.interactive.HuodongEvents;
import com.lanveria.platform.interactive.NormalEvent;
import com.solmelor.data.StaticParameter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity centre from Lua, its server played here. */
@RunWith(RobolectricTestRunner.class)
public class EventsControllerTest {

    @Test
    public void eventInitHandsLuasValuesToTheActivityCentreWhichAnswersLua() throws Exception {
        GameActivity game = Lua.start().get();
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody("{\"actList\":[{\"id\":\"11\",\"title\":\"Gold rush\",\"icon\":\"a.png\"}]}");
                }
            });
            Lua.param("eventInit", "{\"mid\":\"42\",\"version\":\"1.0\",\"api\":\"api1\",\"channelID\":\"3\",\"sid\":\"1\",\"service\":0,\"lang\":2}");
            Lua.call(() -> NormalEvent.getInstance().eventInit("eventInit"));
            Lua.idle();
            assertEquals("42", StaticParameter.mid);
            assertEquals("3", StaticParameter.channeID);
            assertEquals("Tekan lagi untuk keluar dari Pengumuman Event", StaticParameter.close_webview_toast);
            assertTrue(StaticParameter.is_close_huodong);

            // the SDK's own setting points it at the local server
            StaticParameter.url = server.url("/index.php").toString();
            StaticParameter.CutService(0);

            Lua.clearEvent();
            EventsController.getInstance().getEventStatus("getEventStatus");
            Lua.awaitEvent("getEventStatus");
            assertTrue(Lua.callResult("getEventStatus") >= StaticParameter.HAS_ACTIVITY_FLAG);
            assertTrue(server.takeRequest().getPath().contains("mid=42"));

            Lua.call(() -> HuodongEvents.getInstance().getEventsData());
            Lua.idle();
            Lua.await("the list", () -> {
                Lua.call(() -> HuodongEvents.getInstance().getEventsData());
                Lua.idle();
                return Lua.result("getEventsData").contains("Gold rush");
            });
            assertEquals(1, Lua.callResult("getEventsData"));
        }

        // what the activity centre hands the game: links open, other targets go to Lua
        EventsController.getInstance().callLua("text_callLua", "{\"target\":\"openLink\",\"desc\":\"https://game.example/news\"}");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("https://game.example/news", opened.getDataString());
        EventsController.getInstance().callLua("text_callLua", "{\"target\":\"openGooglePlay\",\"desc\":\"x\"}");
        assertEquals("com.android.vending", shadowOf(game).getNextStartedActivity().getPackage());
        Lua.clearEvent();
        EventsController.getInstance().callLua("text_callLua", "{\"target\":\"room\",\"id\":5}");
        Lua.awaitEvent("eventJump");
        assertEquals("{\"target\":\"room\",\"id\":5}", Lua.result("eventJump"));
    }
}
