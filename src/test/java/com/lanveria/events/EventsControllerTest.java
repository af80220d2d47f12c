/*
 * Plays the activity centre's server with MockWebServer and follows Lua's path into it: eventInit
 * copies Lua's JSON into the static fields of StaticParameter, status and list requests answer
 * Lua, and the list, a single activity and the forced push open as dialogs built from served JSON
 * layouts. StaticParameter is state shared by everything here, so each test points url at its own
 * server and calls CutService(0) right after. EventsController.callLua starts an activity for link
 * and Play store targets and passes any other target to Lua as eventJump.
 */
package com.lanveria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.jsontoview.MyDialog;
import com.lanveria.jsontoview.util.NetWorkUtil;
import com.lanveria.jsontoview.window.FullDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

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
                    // Every request gets the same one-activity list, whatever its path.
                    return new MockResponse().setBody("{\"actList\":[{\"id\":\"11\",\"title\":\"Gold rush\",\"icon\":\"a.png\"}]}");
                }
            });
            // From these values, mid and channelID are copied and the close toast and the
            // is_close_huodong flag are set, as checked below.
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
            // With one activity listed, the status must be at least HAS_ACTIVITY_FLAG, and the
            // request must carry the mid=42 that eventInit stored.
            assertTrue(Lua.callResult("getEventStatus") >= StaticParameter.HAS_ACTIVITY_FLAG);
            assertTrue(server.takeRequest().getPath().contains("mid=42"));

            Lua.call(() -> HuodongEvents.getInstance().getEventsData());
            Lua.idle();
            // The condition repeats getEventsData, each time with an idle, until the result names
            // Gold rush; the call result is then 1, for the one activity.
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
        // The whole JSON, with its extra id, is passed on unchanged as the eventJump result.
        EventsController.getInstance().callLua("text_callLua", "{\"target\":\"room\",\"id\":5}");
        Lua.awaitEvent("eventJump");
        assertEquals("{\"target\":\"room\",\"id\":5}", Lua.result("eventJump"));
    }

    @Test
    public void luaOpensTheListOneActivityAndTheForcedPushAndClosesThePush() throws Exception {
        Lua.start();
        Map<String, String> served = new HashMap<>();
        try (MockWebServer server = new MockWebServer()) {
            String base = server.url("/").toString();
            served.put("sdkonline", "{\"json_path\":\"" + base + "layout/\",\"cdn\":\"" + base + "\",\"actList\":"
                    + "[{\"id\":\"11\",\"title\":\"Gold rush\",\"tpl\":\"act\",\"sdktpl\":\"" + base + "layout/act.json\"}]}");
            served.put("data", "{\"conf\":{\"title\":\"Gold rush\"}}");
            served.put("actrelated", "{\"abs_act_poster\":\"poster.png\"}");
            served.put("activity_listview.json", "{\"name\":\"ListView\",\"key\":\"actList\",\"item\":{\"name\":\"TextView\",\"key\":\"title\"}}");
            served.put("act.json", "{\"name\":\"LinearLayout\",\"children\":[{\"name\":\"TextView\",\"key\":\"conf.title\",\"tag\":\"title\"}]}");
            served.put("abs_window.json", "{\"name\":\"ImageView\",\"tag\":\"poster\"}");
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    // A /layout/ path is looked up by its file name without the query, any other
                    // by its p parameter: /layout/act.json?v=1 gives act.json and
                    // /index.php?p=data&x=1 gives data; an unknown key gets a 404.
                    String body = served.get(path.startsWith("/layout/") ? path.substring(8).replaceAll("\\?.*", "") : path.replaceAll(".*[?&]p=([^&]*).*", "$1"));
                    return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
                }
            });
            Lua.param("eventInit", "{\"mid\":\"42\",\"service\":0,\"lang\":4}");
            Lua.call(() -> NormalEvent.getInstance().eventInit("eventInit"));
            Lua.idle();
            // its first fetch of the home data (from the address it names) is over
            Lua.await("the first home data", NetWorkUtil.networkListener::isEmpty);
            // StaticParameter is changed only once that first fetch is over, so the fetch can't
            // run into the redirected settings.
            StaticParameter.url = server.url("/index.php").toString();
            StaticParameter.CutService(0);
            // json_path and has_get_related are cleared so the values left by the first fetch
            // don't carry over.
            StaticParameter.json_path = null;
            StaticParameter.has_get_related = false;

            Lua.call(() -> NormalEvent.getInstance().eventShowEvents());
            // The list is a MyDialog whose ListView shows one row, from actList in the sdkonline
            // answer.
            Lua.await("the list", () -> ShadowDialog.getLatestDialog() instanceof MyDialog
                    && Lua.find(ListView.class, ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount() == 1);
            ShadowDialog.getLatestDialog().dismiss();

            Lua.param("eventJump", "11");
            // Activity 11 opens as a FullDialog built from act.json, its TextView tagged title
            // filled from conf.title in the data answer.
            Lua.call(() -> HuodongEvents.getInstance().eventJump("eventJump"));
            Lua.await("the activity", () -> ShadowDialog.getLatestDialog() instanceof FullDialog
                    && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("title") != null);
            assertEquals("Gold rush", ((TextView) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("title")).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();

            Lua.call(() -> EventsController.getInstance().pushActivity());
            // pushActivity shows StaticParameter.abs_relatedDialog, and dismissActivity must hide
            // it once the queue has idled.
            Lua.await("the push", () -> StaticParameter.abs_relatedDialog != null && StaticParameter.abs_relatedDialog.isShowing());
            Lua.call(() -> EventsController.getInstance().dismissActivity());
            Lua.idle();
            assertFalse(StaticParameter.abs_relatedDialog.isShowing());
        }
    }
}
