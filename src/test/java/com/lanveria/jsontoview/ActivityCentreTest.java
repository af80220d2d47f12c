/*
 * Drives the SDK's activity centre from end to end under Robolectric. setUp starts a MockWebServer
 * whose dispatcher serves layouts from the static layouts map and API answers from the api map,
 * keyed by the p query parameter. It logs every path in requests, points the SDK singleton at the
 * server and waits for the home-data fetch. Tests fill the maps, click views found by tag, and
 * poll with await, which idles the main looper between checks because results are posted back to
 * it from other threads. Game.calls collects each JSON message the SDK hands the game. The static
 * maps and StaticParameter fields outlive each test, so setUp resets the ones the tests rely on.
 */
package com.lanveria.jsontoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.jsontoview.factory.ViewPoolFactory;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import com.lanveria.Lua;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The activity centre against an activity server played by mockwebserver: layouts under
 * /layout/, the API at /index.php.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCentreTest {

    /** What the SDK hands the game (set_lua_class / set_lua_method). */
    public static class Game {
        /**
         * Static because the SDK creates Game itself from its class name, so the test never holds
         * the instance. A copy-on-write list lets the test read it while another thread appends.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Only the JSON is kept; the type argument is ignored by every assertion.
         */
        public void callLua(String type, String json) {
            calls.add(json);
        }
    }

    /**
     * Maps a layout file name to the JSON served at /layout/<name>. A name with no entry gets a
     * 404.
     */
    static final Map<String, String> layouts = new HashMap<>();
    /**
     * Maps the value of the p query parameter to the body served for it. A missing key answers
     * 404.
     */
    static final Map<String, String> api = new HashMap<>();
    /**
     * Every request path in arrival order. It is copy-on-write because the dispatcher runs on the
     * server's threads while the test reads it.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    MockWebServer server;
    Activity activity;
    String base;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // A dispatcher rather than queued responses, because the number and order of the SDK's
        // requests vary from test to test.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(path);
                // The file fetched by the DOWNLOAD action.
                if (path.equals("/files/game.apk")) {
                    return new MockResponse().setBody("APK");
                }
                if (path.startsWith("/layout/")) {
                    // substring(8) drops the eight characters of "/layout/" and the regex strips
                    // any query, so "/layout/act_11.json?v=3" looks up "act_11.json".
                    String layout = layouts.get(path.substring(8).replaceAll("\\?.*", ""));
                    return layout == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(layout);
                }
                // Pulls the p value out of the query: "/index.php?p=data&act_id=11" gives "data".
                // A path without p does not match, comes back unchanged, finds no entry and gets a
                // 404.
                String p = path.replaceAll(".*[?&]p=([^&]*).*", "$1");
                String body = api.get(p);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The trailing slash lets "index.php" and "layout/" be appended directly.
        base = "http://127.0.0.1:" + server.getPort() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Game.calls.clear();
        // Static fields keep their values across tests. A keyTime of 0 makes the first close press
        // in a test count as a first press.
        StaticParameter.has_get_related = false;
        StaticParameter.keyTime = 0;

        LanveriaAPI lanveria = LanveriaAPI.getInstance(activity);
        LanveriaAPI.LanveriaData data = lanveria.getLanveriaData(activity);
        data.setAppid("1001");
        data.setSecret_key("secret");
        data.setUrl(base + "index.php");
        data.setMid("42");
        data.setApi("api1");
        // The class is given by name together with the method to call, so messages for the game
        // land in Game.callLua.
        data.set_lua_class(Game.class.getName());
        data.set_lua_method("callLua");
        data.set_current_lua_type("text_callLua");
        data.cut_service(0);
        data.set_language(4);
        // With this off, closing takes two presses, as the close and back tests check.
        lanveria.set_close_by_oneClick(false);

        // Cleared so the await below is satisfied only by this test's fetch, not by a value left
        // by an earlier test.
        StaticParameter.json_path = null;
        StaticParameter.CDN = null;
        // The home data points json_path and cdn at this server and lists activity 11, whose ENTER
        // action carries "act_11.json|11".
        api.put("sdkonline", "{\"json_path\":\"" + base + "layout/\",\"cdn\":\"" + base + "cdn/\",\"actList\":["
                + "{\"id\":\"11\",\"title\":\"Gold rush\",\"details\":\"today\",\"tpl\":\"gold_btpl\","
                + "\"sdktpl\":\"" + base + "layout/act_11.json\",\"action\":{\"name\":\"ENTER\",\"param\":\"act_11.json|11\"}}]}");
        // The list window: a ListView keyed actList whose rows show each entry's title, and a
        // cancel button tagged dialog_cancel aligned to the right.
        layouts.put("activity_listview.json", "{\"name\":\"RelativeLayout\",\"width\":\"fill_parent\",\"height\":\"fill_parent\","
                + "\"children\":[{\"name\":\"ListView\",\"key\":\"actList\",\"width\":\"fill_parent\",\"height\":\"fill_parent\","
                + "\"item\":{\"name\":\"LinearLayout\",\"children\":[{\"name\":\"TextView\",\"key\":\"title\"}]}},"
                + "{\"name\":\"Button\",\"tag\":\"dialog_cancel\",\"text\":\"X\",\"rules\":[\"alignParentRight\"]}]}");
        // init fetches the home data: where the layouts are
        data.finish();
        // data.finish starts the home fetch on another thread; json_path becomes non-null once its
        // answer is applied.
        await("the home data", () -> StaticParameter.json_path != null);
    }

    /** The activity 11: a button for each action, the data's title, a panel for each switch. */
    private void serveActivity() {
        // Answer for p=data: the title shown by the layout, the share settings read by SHARED, and
        // the apk address read by DOWNLOAD. base is substituted twice.
        api.put("data", """
                {"conf": {"title": "Gold rush", "spec_show": {"fb": {"title": "Win", "contentUrl": "http://game.example/win"}}},
                 "apk": "%sfiles/game.apk", "json_path": "%slayout/"}""".formatted(base, base));
        // rank feeds the window opened by NEW, submit answers both form kinds, and draw starts as
        // a refused draw with status -1.
        api.put("rank", "{\"conf\": {\"title\": \"Ranking\"}}");
        api.put("submit", "{\"code\": 1}");
        api.put("draw", "{\"status\": -1, \"msg\": \"no chance left\"}");
        // One view per action kind, each with a tag so click() can find it. SUB and GOTO take
        // their param as a JSON string, hence the escaped quotes. Hidden views (panel, dl_*) let
        // the tests see an action make them visible.
        layouts.put("act_11.json", """
                {"name": "LinearLayout", "orientation": "vertical", "width": "fill_parent", "height": "fill_parent",
                 "children": [
                  {"name": "TextView", "key": "conf.title", "tag": "title",
                   "anim": {"name": "set", "time": 100, "set": [{"name": "alpha", "values": [0, 1], "time": 100}]}},
                  {"name": "Button", "tag": "new", "action": {"name": "NEW", "param": "act_11.json|rank"}},
                  {"name": "Button", "tag": "dialog", "action": {"name": "SHOW_DIALOG", "param": "form.json"}},
                  {"name": "Button", "tag": "lottery", "action": {"name": "LOTTERY", "param": "form.json|draw|pointer"}},
                  {"name": "ImageView", "tag": "pointer"},
                  {"name": "EditText", "tag": "phone", "key": "phone"},
                  {"name": "Button", "tag": "sub", "action": {"name": "SUB",
                   "param": "{\\"url\\": \\"submit\\", \\"tags\\": [\\"phone\\"], \\"verify\\": [\\"phone\\"]}"}},
                  {"name": "Button", "tag": "shared", "action": {"name": "SHARED", "param": "conf.spec_show.fb"}},
                  {"name": "Button", "tag": "goto", "action": {"name": "GOTO", "param": "{\\"target\\":\\"eventJump\\"}"}},
                  {"name": "Button", "tag": "hand", "action": {"name": "HAND", "param": "panel", "anim": "title"}},
                  {"name": "LinearLayout", "tag": "panel", "visible": false},
                  {"name": "RadioGroup", "action": {"name": "CHOOSE", "param": "tab0|tab1"}, "children": [
                    {"name": "RadioButton", "tag": "r0", "text": "A"}, {"name": "RadioButton", "tag": "r1", "text": "B"}]},
                  {"name": "TextView", "tag": "tab0"}, {"name": "TextView", "tag": "tab1"},
                  {"name": "android.widget.CheckBox", "tag": "agree", "action": {"name": "SELECT", "param": "agreed"}},
                  {"name": "Button", "tag": "agreed", "text": "OK"},
                  {"name": "LinearLayout", "children": [
                    {"name": "Button", "tag": "toggle", "action": {"name": "TOGGLE", "param": "left"}},
                    {"name": "TextView", "text": "the drawer's content"}]},
                  {"name": "Button", "tag": "apk", "key": "apk",
                   "action": {"name": "DOWNLOAD", "param": "dl_text|apk|dl_percent|dl_bar|dl_done"}},
                  {"name": "TextView", "tag": "dl_percent", "visible": false},
                  {"name": "android.widget.ProgressBar", "tag": "dl_bar", "visible": false},
                  {"name": "Button", "tag": "dl_done", "visible": false},
                  {"name": "Button", "tag": "goback", "action": {"name": "GOBACK"}},
                  {"name": "Button", "tag": "dismiss", "action": {"name": "DISMISS"}},
                  {"name": "Button", "tag": "close", "action": {"name": "COLSE"}}]}""");
        // The window opened by SHOW_DIALOG and LOTTERY. msg shows the server's msg, and nick
        // starts as "neo" so SUBMIT has a value to send.
        layouts.put("form.json", """
                {"name": "LinearLayout", "children": [
                  {"name": "TextView", "key": "msg", "tag": "msg"},
                  {"name": "EditText", "key": "nick", "tag": "nick", "text": "neo"},
                  {"name": "Button", "tag": "submit", "action": {"name": "SUBMIT", "param": "submit"}},
                  {"name": "Button", "tag": "dialog_cancel"}]}""");
    }

    /**
     * Waits until the newest dialog is a showing FullDialog whose title view holds the fetched
     * "Gold rush", so both the layout and its data are in place. Returns the decor view for tag
     * lookups.
     */
    private View openActivity() throws InterruptedException {
        serveActivity();
        LanveriaAPI.getInstance(activity).displayAct(activity, "11");
        await("the activity", () -> latest() instanceof com.lanveria.jsontoview.window.FullDialog && latest().isShowing()
                && "Gold rush".equals(text(latest(), "title")));
        return latest().getWindow().getDecorView();
    }

    /**
     * Returns null when no view has the tag. The cast needs a TextView or a subclass such as
     * Button or EditText.
     */
    static String text(Dialog dialog, String tag) {
        View view = dialog.getWindow().getDecorView().findViewWithTag(tag);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static void click(View root, String tag) {
        View view = root.findViewWithTag(tag);
        // The tag is the failure message, so a missing view is named in the report.
        assertNotNull(tag, view);
        try {
            Thread.sleep(310); // a click within 300 ms of the last one is ignored
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // performClick runs the listener at once on the test thread; anything the listener posts
        // still needs idle() or await.
        view.performClick();
    }

    @Test
    public void oneActivityOpensByIdAndAnUnknownIdShowsNothing() throws Exception {
        openActivity();
        // The p=data request must carry the activity's id.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("act_id=11") && r.contains("p=data")));

        // After the reset, latest() returns null until a new dialog is created, so any dialog
        // below would come from these calls.
        ShadowDialog.reset();
        LanveriaAPI.getInstance(activity).displayAct(activity, "abc");
        LanveriaAPI.getInstance(activity).displayAct(activity, "99");
        LanveriaAPI.getInstance(activity).displayAct(activity, " ");
        // A non-numeric id, an unknown id and a blank id. The sleep gives background work time to
        // post back, and idle runs what was posted.
        Thread.sleep(500);
        idle();
        assertNull(latest());
    }

    @Test
    public void actionsOpenTheirWindowsAndSendTheirForms() throws Exception {
        View activityView = openActivity();

        // NEW loads the same layout with the rank data, so the title changes from "Gold rush" to
        // "Ranking".
        click(activityView, "new");
        await("the ranking", () -> "Ranking".equals(text(latest(), "title")));
        assertTrue(requests.stream().anyMatch(r -> r.contains("act_id=11") && r.contains("p=rank")));

        // SUB checks the phone field before it sends the form
        View view = latest().getWindow().getDecorView();
        // The phone field is still empty, so verification fails and no submit request should
        // appear within the 200 ms that follow.
        click(view, "sub");
        Thread.sleep(200);
        assertFalse(requests.stream().anyMatch(r -> r.contains("p=submit")));
        ((TextView) view.findViewWithTag("phone")).setText("+6281234567");
        click(view, "sub");
        // "+" is percent-encoded in the query, so "+6281234567" is sent as "%2B6281234567".
        await("the form", () -> requests.stream().anyMatch(r -> r.contains("p=submit") && r.contains("phone=%2B6281234567")));

        click(view, "dialog");
        await("the dialog", () -> latest() instanceof com.lanveria.jsontoview.window.LanveriaDialog && latest().isShowing());
        Dialog form = latest();
        click(form.getWindow().getDecorView(), "submit");
        // SUBMIT closes its dialog synchronously inside the click; the request follows in the
        // background.
        assertFalse(form.isShowing());
        await("the dialog's form", () -> requests.stream().anyMatch(r -> r.contains("p=submit") && r.contains("nick=neo")));

        // a draw the server refuses shows its answer at once
        click(view, "lottery");
        // A refused draw puts the server's msg into form.json's msg view without any spin.
        await("the draw's answer", () -> "no chance left".equals(text(latest(), "msg")));

        // a won draw spins the pointer, shows the prize, and the wheel turns again
        api.put("draw", "{\"status\": 1, \"index\": 2, \"count\": 8, \"msg\": \"gold\"}");
        // The refusal's dialog is closed so that the await below can only be met by the new prize
        // dialog.
        latest().dismiss();
        click(view, "lottery");
        await("the prize", () -> "gold".equals(text(latest(), "msg")));
        // Once the spin ends the lottery button is enabled again, so the wheel can be used another
        // time.
        assertTrue(view.findViewWithTag("lottery").isEnabled());
    }

    @Test
    public void actionsChangeTheLayout() throws Exception {
        View view = openActivity();
        View title = view.findViewWithTag("title");
        // The layout's anim is built into an AnimatorSet and kept on the view as a keyed tag.
        assertTrue(title.getTag(com.lanveria.R.attr.actionBarTheme) instanceof android.animation.AnimatorSet);

        click(view, "hand");
        // HAND makes the view named by its param visible; panel starts hidden.
        assertEquals(View.VISIBLE, view.findViewWithTag("panel").getVisibility());

        ((android.widget.RadioButton) view.findViewWithTag("r1")).setChecked(true);
        // CHOOSE pairs the radio buttons with its params in order, so checking r1 shows tab1 and
        // hides tab0, synchronously on the check change.
        assertEquals(View.GONE, view.findViewWithTag("tab0").getVisibility());
        assertEquals(View.VISIBLE, view.findViewWithTag("tab1").getVisibility());

        ((android.widget.CheckBox) view.findViewWithTag("agree")).setChecked(true);
        // SELECT enables "agreed" only while the box is checked, as the uncheck below shows.
        assertTrue(view.findViewWithTag("agreed").isEnabled());
        ((android.widget.CheckBox) view.findViewWithTag("agree")).setChecked(false);
        assertFalse(view.findViewWithTag("agreed").isEnabled());

        // The drawer moved by TOGGLE is the LinearLayout that holds the toggle button.
        View drawer = (View) view.findViewWithTag("toggle").getParent();
        float closed = drawer.getX();
        click(view, "toggle");
        // Advances the main looper clock by 600 ms so the slide animation runs, moving the drawer
        // to the right.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(drawer.getX() > closed);
    }

    @Test
    public void actionsHandTheGameTheirMessages() throws Exception {
        View view = openActivity();

        click(view, "shared");
        click(view, "goto");
        // Exactly two messages: opening the activity sent none, and each click sent one.
        assertEquals(2, Game.calls.size());
        // SHARED sends target shareToFB with the fields of conf.spec_show.fb, while GOTO passes
        // its param through unchanged.
        assertTrue(Game.calls.get(0), Game.calls.get(0).contains("\"target\":\"shareToFB\"")
                && Game.calls.get(0).contains("\"title\":\"Win\"") && Game.calls.get(0).contains("game.example"));
        assertEquals("{\"target\":\"eventJump\"}", Game.calls.get(1));
    }

    @Test
    public void actionsCloseTheirDialogOrTheCentre() throws Exception {
        View view = openActivity();
        Dialog activityDialog = latest();
        click(view, "dialog");
        // Compared with the activity's own dialog, so the await waits for the form dialog rather
        // than accepting the one already showing.
        await("the dialog", () -> latest() != activityDialog && latest().isShowing());
        Dialog form = latest();
        // its cancel button
        form.getWindow().getDecorView().findViewWithTag("dialog_cancel").performClick();
        // The form's cancel button closes only that dialog; the activity behind it stays open.
        assertFalse(form.isShowing());
        assertTrue(activityDialog.isShowing());

        click(view, "goback");
        // GOBACK closes the activity dialog.
        assertFalse(activityDialog.isShowing());

        // A fresh activity dialog, since the previous one is closed.
        view = openActivity();
        Dialog again = latest();
        // The first close press keeps the dialog open and shows the close toast, because one-click
        // closing is off.
        click(view, "close");
        idle();
        assertTrue(again.isShowing());
        assertEquals(StaticParameter.close_webview_toast, ShadowToast.getTextOfLatestToast());
        // within 2 s the second press closes
        StaticParameter.keyTime = System.currentTimeMillis();
        // The press comes 310 ms after keyTime, well inside the 2 s window, so it closes the
        // dialog and sends userRefresh to the game.
        click(view, "close");
        assertFalse(again.isShowing());
        assertTrue(Game.calls.contains("{\"target\":\"userRefresh\"}"));
    }

    @Test
    public void downloadSavesTheFileAndOffersToOpenIt() throws Exception {
        View view = openActivity();
        click(view, "apk");
        // The progress bar shows at once on click, before any bytes arrive.
        assertEquals(View.VISIBLE, view.findViewWithTag("dl_bar").getVisibility());
        // The address comes from the button's "apk" data key. The finished download shows dl_done
        // and writes "100%" into dl_percent.
        await("the download", () -> view.findViewWithTag("dl_done").getVisibility() == View.VISIBLE);
        assertEquals("100%", ((TextView) view.findViewWithTag("dl_percent")).getText().toString());
        assertTrue(requests.contains("/files/game.apk"));
    }

    @Test
    public void theForcedPushShowsThePosterOrTheRelatedActivityUntilDismissed() throws Exception {
        // Window layouts for the two related kinds: a poster image and a pushed activity page.
        layouts.put("abs_window.json", "{\"name\":\"FrameLayout\",\"children\":[{\"name\":\"ImageView\",\"tag\":\"poster\"}]}");
        layouts.put("push_window.json", "{\"name\":\"FrameLayout\",\"children\":[{\"name\":\"WebView\",\"tag\":\"push_window\"}]}");
        LanveriaAPI lanveria = LanveriaAPI.getInstance(activity);

        // With abs_act_poster in the answer, related(-1) shows an AbsDialog holding the poster.
        // The request puts appid right after p.
        api.put("actrelated", "{\"abs_act_poster\":\"poster.png\"}");
        lanveria.related(-1, activity);
        await("the poster", () -> latest() instanceof AbsDialog && latest().isShowing());
        assertTrue(requests.stream().anyMatch(r -> r.contains("p=actrelated&appid=1001")));
        // The poster dialog is kept in StaticParameter.abs_relatedDialog, where dismissRelated
        // finds it.
        assertEquals(StaticParameter.abs_relatedDialog, latest());
        lanveria.dismissRelated();
        assertFalse(latest().isShowing());

        // after a new CutService the related data is fetched again
        StaticParameter.CutService(0);
        // With related_url and push_actid, related(1) opens the pushed activity in a dialog kept
        // in StaticParameter.relatedDialog.
        api.put("actrelated", "{\"related_url\":\"" + base + "index.php?p=show&\",\"push_actid\":\"12\"}");
        lanveria.related(1, activity);
        await("the related activity", () -> StaticParameter.relatedDialog != null && StaticParameter.relatedDialog.isShowing());
        // The WebView in push_window.json is built as the SDK's BaseWebView.
        assertTrue(StaticParameter.relatedDialog.getWindow().getDecorView().findViewWithTag("push_window")
                instanceof com.lanveria.jsontoview.widget.BaseWebView);
        lanveria.dismissRelated();
        assertFalse(StaticParameter.relatedDialog.isShowing());
    }

    @Test
    public void theFlagTellsNewFromKnownActivitiesAndTheListDataFollowsTheServer() throws Exception {
        new com.lanveria.jsontoview.cache.disck.FileCache(activity);
        // Clears the stored activity ids, so activity 11 in the home list counts as unseen at
        // first.
        com.lanveria.jsontoview.cache.disck.FileCache.clearHuodongIdCache();
        List<Integer> flags = new CopyOnWriteArrayList<>();
        LanveriaAPI.HuodongFlagCallBack callBack = new LanveriaAPI.HuodongFlagCallBack() {
            public void LoadedSuccess(int status) { flags.add(status); }
            // The failure path adds -1, so each await still ends and the list comparison reports
            // the failure.
            public void LoadedFailed(String error) { flags.add(-1); }
        };
        LanveriaAPI lanveria = LanveriaAPI.getInstance(activity);

        lanveria.getHuodongFlag(callBack);
        await("the first flag", () -> flags.size() == 1);
        lanveria.getHuodongFlag(callBack);
        await("the second flag", () -> flags.size() == 2);
        // The first query sees 11 as new and records it, so the second one reports a known
        // activity.
        assertEquals(List.of(StaticParameter.NEW_ACTIVITY_FLAG, StaticParameter.HAS_ACTIVITY_FLAG), flags);

        api.put("sdkonline", "{\"actList\":[]}");
        lanveria.getHuodongFlag(callBack);
        await("the third flag", () -> flags.size() == 3);
        // An empty actList gives NOT_ACTIVITY_FLAG.
        assertEquals(StaticParameter.NOT_ACTIVITY_FLAG, (int) flags.get(2));

        api.put("sdkonline", "{\"cdn\":\"http://cdn.example/\",\"actList\":[{\"id\":\"11\",\"title\":\"Gold rush\",\"icon\":\"a.png\"}]}");
        StaticParameter.huodong_listdata = null;
        // The first call starts a fetch that fills huodong_listdata; the value was cleared just
        // before so the await sees this fetch.
        lanveria.getHuodongListData();
        await("the list data", () -> StaticParameter.huodong_listdata != null);
        List<?> list = lanveria.getHuodongListData();
        assertEquals(1, list.size());
        assertEquals("Gold rush", ((Map<?, ?>) list.get(0)).get("title"));
        assertEquals("http://cdn.example/a.png", ((Map<?, ?>) list.get(0)).get("icon"));
    }

    @Test
    public void theLoadingDialogComesFromItsAsset() throws Exception {
        StaticParameter.processDialog = null;
        // show() takes no context, so it is given one through this static field.
        com.lanveria.jsontoview.event.base.BaseOnClickListener.context = activity;
        com.lanveria.jsontoview.window.LanveriaProgressDialog.show();
        await("the loading dialog", () -> StaticParameter.processDialog != null && StaticParameter.processDialog.isShowing());
        assertTrue(StaticParameter.processDialog instanceof com.lanveria.jsontoview.window.LanveriaDialog);
        // The dialog built from its asset contains a ProgressBar.
        assertNotNull(Lua.find(android.widget.ProgressBar.class, StaticParameter.processDialog.getWindow().getDecorView()));
        com.lanveria.jsontoview.window.LanveriaProgressDialog.dismiss();
        assertFalse(StaticParameter.processDialog.isShowing());

        // closed before it was built: it doesn't show when it is
        StaticParameter.processDialog = null;
        // dismiss() runs before the dialog exists, so once the dialog is built it must stay
        // hidden.
        com.lanveria.jsontoview.window.LanveriaProgressDialog.show();
        com.lanveria.jsontoview.window.LanveriaProgressDialog.dismiss();
        await("the loading dialog", () -> StaticParameter.processDialog != null);
        assertFalse(StaticParameter.processDialog.isShowing());
    }

    @Test
    public void aLayoutIsReadFromItsCacheWhileUnchangedAndDroppedWhenBroken() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        layouts.put("cached.json", "{\"name\":\"TextView\"}");
        String url = base + "layout/cached.json";
        // run() is called directly, so the fetch and the callback finish on the test thread before
        // the assertion.
        new com.lanveria.jsontoview.task.GetJsonTask(url, activity, got::add).run();
        assertEquals("{\"name\":\"TextView\"}", got.get(0));

        // From here every request gets 304 and its If-Modified-Since header is logged, so the test
        // can see the cached copy was sent with a real date.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath() + " since " + request.getHeader("If-Modified-Since"));
                return new MockResponse().setResponseCode(304);
            }
        });
        new com.lanveria.jsontoview.task.GetJsonTask(url, activity, got::add).run();
        // The 304 answer makes the task deliver the cached body.
        assertEquals("{\"name\":\"TextView\"}", got.get(1));
        assertTrue(requests.toString(), requests.get(requests.size() - 1).contains("since "));
        assertFalse(requests.get(requests.size() - 1).endsWith("since null"));

        // a cached layout that is no JSON is deleted, and the failure shown
        layouts.put("broken.json", "not json");
        // Every request now gets the same non-JSON body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("not json");
            }
        });
        // The cache file for a layout sits at BaseDiskCache's path for its full address plus
        // ".json".
        java.io.File cached = new java.io.File(new com.lanveria.jsontoview.cache.imp.BaseDiskCache(
                com.lanveria.jsontoview.util.Constants.JSON_CACHE_FILE).get(base + "layout/broken.json").getPath() + ".json");
        String[] failure = new String[1];
        // The name is resolved against json_path, which is base + "layout/", so it matches the
        // address used for the cache file above.
        new com.lanveria.jsontoview.tool.ViewUtil().createView(activity, "broken.json", null, null,
                new com.lanveria.jsontoview.tool.ViewUtil.LoadViewOnListener() {
                    public void loadSuccess(com.lanveria.jsontoview.tool.ViewUtil util, View view, HashMap<String, View> map) {
                    }

                    public void loadFailure(String text) {
                        failure[0] = text;
                        // The failure text is posted to StaticParameter.handler; the toast check
                        // below relies on that handler showing it.
                        StaticParameter.handler.obtainMessage(3, text).sendToTarget();
                    }
                });
        await("the failure", () -> failure[0] != null);
        assertEquals(StaticParameter.loading_view_error, failure[0]);
        // A cached layout that fails to parse is deleted, so the next load fetches it again.
        assertFalse(cached.exists());
        assertEquals(StaticParameter.loading_view_error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachWidgetKindIsBuiltAndFilledFromItsData() throws Exception {
        // Children are read back by position, so WebView must stay at index 6 and GridView at
        // index 8.
        layouts.put("widgets.json", """
                {"name": "LinearLayout", "orientation": "vertical", "children": [
                  {"name": "RelativeLayout", "width": "fill_parent", "height": "100", "children": [
                    {"name": "ImageButton", "tag": "dialog_cancel", "rules": ["alignParentRight"]}]},
                  {"name": "FrameLayout", "children": [{"name": "ImageView", "layout_gravity": "center"}]},
                  {"name": "TextView", "key": "text", "textColor": "#ff0000", "margin": [10, 0, 10, 0]},
                  {"name": "EditText", "key": "nick", "hint": "name"},
                  {"name": "Button", "key": "link"},
                  {"name": "RadioGroup", "key": "choices", "style": {"name": "RadioButton"}},
                  {"name": "WebView"},
                  {"name": "ListView", "key": "rows", "item": {"name": "TextView", "key": "0"}},
                  {"name": "GridView"},
                  {"name": "com.lanveria.jsontoview.widget.CountdownView", "key": "left"},
                  {"name": "com.lanveria.jsontoview.widget.LuckyPanView", "key": "prizes", "width": "200", "height": "200"}]}""");
        // Each value is matched to the view whose key has the same name.
        String data = """
                {"text": "hello", "link": "http://127.0.0.1:1/game.apk", "choices": ["A", "B", "C"],
                 "rows": [["r1"], ["r2"]], "left": "3661", "prizes": [{"name": "gold"}, "gem"]}""";
        Map<String, View> built = new HashMap<>();
        View[] root = new View[1];
        new com.lanveria.jsontoview.tool.ViewUtil().createView_Data(activity, "widgets.json", data,
                com.lanveria.jsontoview.holder.DialogViewHolder.class, new com.lanveria.jsontoview.tool.ViewUtil.LoadViewOnListener() {
                    public void loadSuccess(com.lanveria.jsontoview.tool.ViewUtil util, View view, HashMap<String, View> map) {
                        root[0] = view;
                        built.putAll(map);
                    }

                    public void loadFailure(String failure) {
                    }
                });
        // Waits for the text as well, because the data can be bound after the view is handed over.
        await("the widgets", () -> root[0] != null && ((TextView) built.get("text")).getText().length() > 0);

        // Only views with a key are returned in the map; unkeyed views such as WebView and
        // GridView are not.
        assertEquals(Set.of("text", "nick", "link", "choices", "rows", "left", "prizes"), built.keySet());
        ViewGroup layout = (ViewGroup) root[0];
        assertEquals(android.widget.LinearLayout.VERTICAL, ((android.widget.LinearLayout) layout).getOrientation());
        // "fill_parent" is read as MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.getChildAt(0).getLayoutParams().width);
        // A DialogViewHolder is set as the root's tag, with its dialog_cancel field bound to the
        // view tagged dialog_cancel.
        View cancel = ((com.lanveria.jsontoview.holder.DialogViewHolder) layout.getTag()).dialog_cancel;
        assertTrue(cancel instanceof android.widget.ImageButton);
        assertEquals(android.widget.RelativeLayout.TRUE,
                ((android.widget.RelativeLayout.LayoutParams) cancel.getLayoutParams()).getRules()[android.widget.RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertTrue(((ViewGroup) layout.getChildAt(1)).getChildAt(0) instanceof android.widget.ImageView);
        assertEquals("hello", ((TextView) built.get("text")).getText().toString());
        // "#ff0000" is parsed with full alpha, giving 0xffff0000.
        assertEquals(0xffff0000, ((TextView) built.get("text")).getCurrentTextColor());
        assertEquals("name", ((TextView) built.get("nick")).getHint().toString());
        // a link on a button is kept for the download action rather than shown
        assertEquals("http://127.0.0.1:1/game.apk", built.get("link").getTag(com.lanveria.R.attr.actionModeBackground));
        android.widget.RadioGroup choices = (android.widget.RadioGroup) built.get("choices");
        // One RadioButton per array element ("A", "B", "C"), with the first checked.
        assertEquals(3, choices.getChildCount());
        assertTrue(((android.widget.RadioButton) choices.getChildAt(0)).isChecked());
        assertEquals("C", ((TextView) choices.getChildAt(2)).getText().toString());
        assertTrue(layout.getChildAt(6) instanceof com.lanveria.jsontoview.widget.BaseWebView);
        ListView rows = (ListView) built.get("rows");
        assertEquals(2, rows.getAdapter().getCount());
        // Each row is an array and the item's key "0" selects its first element, so row 1, ["r2"],
        // shows "r2".
        assertEquals("r2", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        assertTrue(layout.getChildAt(8) instanceof android.widget.GridView);
        // 3661 seconds is 1 h 1 min 1 s, displayed as "1:01:01".
        assertEquals("1:01:01", Lua.find(TextView.class, built.get("left")).getText().toString());
        assertTrue(built.get("prizes") instanceof com.lanveria.jsontoview.widget.LuckyPanView);

        // An unknown widget name yields null.
        assertNull(com.lanveria.jsontoview.tool.DynamicView.createView(null, activity, new org.json.JSONObject("{\"name\":\"NoSuchWidget\"}")));
        StaticParameter.screen_width = 640;
        StaticParameter.standard_width = 1280;
        // Sizes scale by screen_width / standard_width: 100 × 640 / 1280 = 50.
        assertEquals(50, com.lanveria.jsontoview.tool.DynamicProperty.getRealSize("100", 0));
        // wrap_content is not scaled and maps to WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, com.lanveria.jsontoview.tool.DynamicProperty.getRealSize("wrap_content", 1));
    }

    @Test
    public void dotPathsReachIntoObjectsAndArrays() {
        String json = "{\"conf\":{\"list\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"title\":\"t\"}}";
        // A numeric segment indexes an array: conf.list.1.name reads list[1].name, giving "b".
        assertEquals("b", com.lanveria.jsontoview.util.AnalysisUtil.get("conf.list.1.name", json));
        assertEquals("t", com.lanveria.jsontoview.util.AnalysisUtil.get("conf.title", json));
        assertNull(com.lanveria.jsontoview.util.AnalysisUtil.get("conf.missing.title", json));
        // an index that is no number stops at the array
        assertTrue(com.lanveria.jsontoview.util.AnalysisUtil.get("conf.list.x", json) instanceof org.json.JSONArray);
        // Input that is not JSON gives null rather than an exception.
        assertNull(com.lanveria.jsontoview.util.AnalysisUtil.get("conf", "not json"));
    }

    @Test
    public void listRowsShowOnlyTheirOwnItemAndTakeSecureAddresses() throws Exception {
        // A CDN is set, yet the https addresses below must be used unchanged rather than prefixed
        // with it.
        StaticParameter.CDN = "http://cdn.example/";
        com.lanveria.jsontoview.adapter.CommonAdapter adapter = new com.lanveria.jsontoview.adapter.CommonAdapter(activity,
                new org.json.JSONObject("{\"name\":\"LinearLayout\",\"children\":[{\"name\":\"TextView\",\"key\":\"title\"},"
                        + "{\"name\":\"ImageView\",\"key\":\"icon\"},{\"name\":\"WebView\",\"key\":\"page\"}]}"));
        adapter.refreshData(new org.json.JSONArray("[{\"title\":\"Gold\",\"icon\":\"https://img.example/a.png\","
                + "\"page\":\"https://web.example/p?\"},{}]"));
        ViewGroup first = (ViewGroup) adapter.getView(0, null, null);
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .getLoadingUriForView((android.widget.ImageView) first.getChildAt(1)).startsWith("https://img.example/a.png"));
        assertTrue(shadowOf((android.webkit.WebView) first.getChildAt(2)).getLastLoadedUrl().startsWith("https://web.example/p?"));
        // The second row reuses the first as its convertView. Its empty object must clear the
        // title, leaving "" rather than "Gold".
        ViewGroup second = (ViewGroup) adapter.getView(1, first, null);
        assertEquals("", ((TextView) second.getChildAt(0)).getText().toString());
    }

    @Test
    public void dataForAViewNotBuiltYetWaitsForIt() {
        com.lanveria.jsontoview.tool.ViewUtil util = new com.lanveria.jsontoview.tool.ViewUtil();
        util.setStaticData("{\"title\":\"t\"}");
        // Data set before any view is built is held and returned as it was given.
        assertEquals("{\"title\":\"t\"}", util.getStaticData());
    }

    @Test
    public void aLayoutThatCantBeFetchedAnswersNullAndKeepsItsCache() throws Exception {
        List<String> got = new java.util.ArrayList<>();
        layouts.put("kept.json", "{\"name\":\"TextView\"}");
        String url = base + "layout/kept.json";
        new com.lanveria.jsontoview.task.GetJsonTask(url, activity, got::add).run();
        java.io.File cached = new java.io.File(new com.lanveria.jsontoview.cache.imp.BaseDiskCache(
                com.lanveria.jsontoview.util.Constants.JSON_CACHE_FILE).get(url).getPath() + ".json");
        assertTrue(cached.exists());
        // Once the server is down, a fetch that fails returns null even though a cached copy
        // exists, and the cache file is left in place.
        server.shutdown();
        new com.lanveria.jsontoview.task.GetJsonTask(url, activity, got::add).run();
        new com.lanveria.jsontoview.task.GetJsonTask(base + "layout/never.json", activity, got::add).run();
        // One delivery per run, in order: the first fetch's body, then null for the failed refetch
        // and null for a layout never fetched.
        assertEquals(java.util.Arrays.asList("{\"name\":\"TextView\"}", null, null), got);
        assertTrue(cached.exists());
    }

    @Test
    public void everyItemOfASetWaitsForItsAfterSetAndAnItemWithoutValuesChangesNothing() throws Exception {
        // The set holds an alpha item, a rotation item with no values, and an after set. The view
        // is a bare View and the last argument is null.
        android.animation.AnimatorSet set = com.lanveria.jsontoview.util.AnimationUtil.addAnimSet(new View(activity), new org.json.JSONObject(
                "{\"name\":\"set\",\"time\":100,\"set\":[{\"name\":\"alpha\",\"values\":[0,1]},{\"name\":\"rotation\"}],"
                        + "\"after\":{\"name\":\"set\",\"time\":100,\"set\":[{\"name\":\"scaleX\",\"values\":[1,2]}]}}"), null);
        set.start();
        // Right after start, no ObjectAnimator child of the set reports itself started.
        for (android.animation.Animator child : set.getChildAnimations()) {
            if (child instanceof android.animation.ObjectAnimator) {
                assertFalse(((android.animation.ObjectAnimator) child).getPropertyName(), child.isStarted());
            }
        }
        // 300 ms of looper time covers the 100 ms set and the 100 ms after set, so the whole set
        // must have ended.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertFalse(set.isRunning());
    }

    @Test
    public void formFieldsAreCheckedByTheirName() {
        com.lanveria.jsontoview.util.VerifyTool tool = new com.lanveria.jsontoview.util.VerifyTool();
        android.widget.EditText field = new android.widget.EditText(activity);
        // The field name picks the rule: phone accepts a leading "+" but not letters, email needs
        // a domain after "@", qq rejects a leading 0, and a blank nick fails.
        assertTrue(tool.verify(true, "phone", field, "+6281234567", true));
        assertFalse(tool.verify(true, "phone", field, "12ab", true));
        // A failed check leaves an error on the field.
        assertNotNull(field.getError());
        assertTrue(tool.verify(true, "email", field, "a.b@mail.example", true));
        assertFalse(tool.verify(true, "email", field, "a.b@", true));
        assertTrue(tool.verify(true, "qq", field, "12345", true));
        assertFalse(tool.verify(true, "qq", field, "0123", true));
        assertFalse(tool.verify(true, "nick", field, "  ", true));
        // once false, stays false
        assertFalse(tool.verify(false, "nick", field, "neo", true));
    }

    @After
    public void tearDown() throws Exception {
        // Runs before the server stops, and idle() then drains whatever the SDK posted to the main
        // looper.
        com.lanveria.jsontoview.util.Constants.close();
        idle();
        server.shutdown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric runs main-looper tasks only when the looper is idled, so each 20 ms round idles
     * before checking. After 10 s it fails and names the newest dialog.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " " + latest());
            }
            Thread.sleep(20);
        }
    }

    static Dialog latest() {
        // After ShadowDialog.reset this returns null until a new dialog is created.
        return ShadowDialog.getLatestDialog();
    }

    static void back(Dialog dialog) {
        // Only a key-down event is sent; the tests above show that this alone counts as one back
        // press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void assertListShowsTheServersActivities() throws InterruptedException {
        // The adapter count is 1 because the home data lists only activity 11.
        await("the list", () -> latest() instanceof MyDialog && latest().isShowing()
                && Lua.find(ListView.class, latest().getWindow().getDecorView()).getAdapter().getCount() == 1);
        ListView list = Lua.find(ListView.class, latest().getWindow().getDecorView());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Gold rush", Lua.find(TextView.class, row).getText().toString());
    }

    @Test
    public void theListOpensBeforeAndAfterTheHomeDataIsKnownAndBackTwiceClosesIt() throws Exception {
        // Clearing the home data makes display fetch it first, which then sets json_path to the
        // server's layout path.
        StaticParameter.json_path = null;
        StaticParameter.CDN = null;
        LanveriaAPI.getInstance(activity).display(activity);
        assertListShowsTheServersActivities();
        assertEquals(base + "layout/", StaticParameter.json_path);

        Dialog list = latest();
        // The first back press keeps the list open and shows the close toast; the second one
        // closes it.
        back(list);
        idle();
        assertTrue(list.isShowing());
        assertEquals(StaticParameter.close_webview_toast, ShadowToast.getTextOfLatestToast());
        back(list);
        idle();
        assertFalse(list.isShowing());
        // closing tells the game to refresh the user
        assertTrue(Game.calls.toString(), Game.calls.contains("{\"target\":\"userRefresh\"}"));

        // the home data is known now: the list comes from the list address directly
        ShadowDialog.reset();
        // json_path is known now, so this display skips the home fetch.
        LanveriaAPI.getInstance(activity).display(activity);
        assertListShowsTheServersActivities();
    }
}
