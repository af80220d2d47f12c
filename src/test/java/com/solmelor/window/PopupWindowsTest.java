/*
 * Opens the activity centre's popup windows on a Robolectric activity and drives their web views
 * through the shadows. It covers the JavaScript interface, console messages, prompts, link
 * handling, back keys, reloads and closing. It also checks the manager's one-window-per-id
 * registry, the dialog form and the layout scaling. Windows come from the PopupwindowManager
 * singleton, which setUp releases, and StaticParameter fields such as call_lua, close, appid and
 * the screen sizes are static, so tests set them before use. Tests look for a window only after
 * pass() has run the queued main-thread work.
 */
package com.solmelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solmelor.base.BOWebView;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import com.lanveria.Lua;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowsTest {

    private Activity activity;
    /**
     * The page every window opens. Links on its host stay inside a window, while links to other
     * hosts go to an outside activity.
     */
    private final String page = "http://127.0.0.1:8/index.php?m=activities&p=show&act_id=11";

    /**
     * The manager and LanveriaAPI are shared singletons, so each test releases the old windows and
     * sets appid, mid and api again. The main window's URL later carries api and mid.
     */
    @Before
    public void setUp() {
        PopupwindowManager.release();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanveriaAPI lanveria = LanveriaAPI.getInstance(activity);
        LanveriaAPI.LanveriaData data = lanveria.getLanveriaData(activity);
        data.setAppid("1001");
        data.setMid("42");
        data.setApi("api1");
    }

    /**
     * Runs the main-looper tasks due within the given time, which lets delayed show and close work
     * finish before the test looks.
     */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Searches a view tree depth-first for the first BOWebView. It returns null when none is
     * attached, which tests use to check that a window has closed.
     */
    static BOWebView webView(View root) {
        if (root instanceof BOWebView) {
            return (BOWebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BOWebView found = webView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the activity centre hands the game. */
    public static class Game {
        /**
         * Static, because the centre is given only this class's name and method name; the list is
         * cleared in openLeftWindow so each test sees only its own calls.
         */
        static final java.util.List<String> calls = new java.util.ArrayList<>();

        public void callLua(String type, String json) {
            calls.add(json);
        }
    }

    /**
     * Points call_lua at Game, shows the left activity window for mid 42 and returns its web view
     * after 500 ms of queued work. It returns null if no window attached.
     */
    private WebView openLeftWindow() {
        StaticParameter.call_lua = Game.class.getName();
        StaticParameter.call_lua_method = "callLua";
        Game.calls.clear();
        PopupwindowManager.getInstance().showPopupWindow(activity, PopupwindowManager.POPUPWINDOW_LEFT_HUODONG, page, "42", 0,
                new HashMap<>());
        pass(500);
        return webView(activity.getWindow().getDecorView());
    }

    @Test
    public void thePagesClientCallsConsoleMessagesAndPromptsReachTheGameAndThePage() throws Exception {
        WebView web = openLeftWindow();
        ShadowWebView shadow = shadowOf(web);
        // The interface registered as "client" passes goTo's JSON straight to the game. A console
        // message holding a clientSdk object passes only that inner object, as the expected list
        // shows.
        com.solmelor.client.Client client = (com.solmelor.client.Client) shadow.getJavascriptInterface("client");
        client.goTo("{\"target\":\"openLink\",\"desc\":\"http://game.example\"}");
        shadow.getWebChromeClient().onConsoleMessage("{\"clientSdk\":{\"target\":\"eventJump\"}}", 1, page);
        assertEquals(java.util.List.of("{\"target\":\"openLink\",\"desc\":\"http://game.example\"}",
                "{\"target\":\"eventJump\"}"), Game.calls);

        // a prompt asks for input: OK hands it to the page's method, Cancel answers nothing
        String[] answered = new String[1];
        android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(new android.webkit.JsResult.ResultReceiver() {
            public void onJsResultComplete(android.webkit.JsResult r) {
                answered[0] = ((android.webkit.JsPromptResult) r).getStringResult();
            }
        });
        // The default value is empty, and the message is JSON whose return_name and return_method
        // come back in the javascript: call checked below.
        shadow.getWebChromeClient().onJsPrompt(web, page, "",
                "{\"title\":\"Amount\",\"return_name\":\"amount\",\"return_method\":\"setAmount\"}", result);
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.EditText input = Lua.find(android.widget.EditText.class, prompt.getWindow().getDecorView());
        input.setText("25");
        // Pressing the first button submits the entry. The entered 25 becomes the prompt's result,
        // the dialog closes, and the page gets setAmount with return_content and return_name.
        Lua.find(android.widget.Button.class, prompt.getWindow().getDecorView()).performClick();
        pass(10);
        assertEquals("25", answered[0]);
        assertFalse(prompt.isShowing());
        assertEquals("javascript:setAmount('{\"return_content\":\"25\",\"return_name\":\"amount\"}')",
                shadow.getLastLoadedUrl());

        // the page's own link to the game closes the window
        boolean[] closed = new boolean[1];
        // close is a static hook the window runs when it shuts, so the flag shows whether closing
        // happened.
        StaticParameter.close = () -> closed[0] = true;
        // A lanveria-client-api: link is consumed (true) rather than loaded, and the close is
        // checked only after pass(500) has run the queued work.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:jump=room&jump_param=3"));
        pass(500);
        assertTrue(closed[0]);
    }

    @Test
    public void backGoesBackInThePageThenClosesTheWindow() {
        WebView web = openLeftWindow();
        // The page is reported finished before any back key arrives, as it would be after a real
        // load.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        boolean[] closed = new boolean[1];
        StaticParameter.close = () -> closed[0] = true;
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8/first");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8/second");
        View.OnKeyListener keys = Lua.keyListener(web);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // With history present, back goes back one page and leaves the window open. Once canGoBack
        // is false, the same key closes it.
        keys.onKey(web, android.view.KeyEvent.KEYCODE_BACK, back);
        pass(500);
        assertFalse(closed[0]);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        keys.onKey(web, android.view.KeyEvent.KEYCODE_BACK, back);
        pass(500);
        assertTrue(closed[0]);
    }

    @Test
    public void theWindowRegistryKeepsOneWindowAnId() {
        PopupwindowManager manager = PopupwindowManager.getInstance();
        // Closing an id that has no window returns false.
        assertFalse(manager.closePopupWindow(PopupwindowManager.POPUPWINDOW_LEFT_HUODONG, 0));
        openLeftWindow();
        // A second show of the same id must keep this same instance, which is compared by identity
        // below.
        PopupWindowBaseHolder.first = manager.getPopupWindow(PopupwindowManager.POPUPWINDOW_LEFT_HUODONG);
        manager.showPopupWindow(activity, PopupwindowManager.POPUPWINDOW_LEFT_HUODONG, page, "42", 0, new HashMap<>());
        assertTrue(PopupWindowBaseHolder.first == manager.getPopupWindow(PopupwindowManager.POPUPWINDOW_LEFT_HUODONG));
        assertNull(manager.getPopupWindow(PopupwindowManager.POPUPWINDOW_PAIXING));
        manager.showPopupWindow(activity, PopupwindowManager.POPUPWINDOW_PAIXING, page, "42", 0, new HashMap<>());
        // Showing POPUPWINDOW_PAIXING here still leaves no window registered under that id.
        assertNull(manager.getPopupWindow(PopupwindowManager.POPUPWINDOW_PAIXING));

        // a recreated activity gets a window of its own
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the same id as the window already registered for the first activity; the check
        // looks in the recreated activity's own decor view.
        manager.showPopupWindow(recreated, PopupwindowManager.POPUPWINDOW_LEFT_HUODONG, page, "42", 0, new HashMap<>());
        pass(500);
        assertNotNull(webView(recreated.getWindow().getDecorView()));
    }

    /**
     * Static holder for the first window instance, read back with == to prove that the second show
     * did not replace it.
     */
    private static final class PopupWindowBaseHolder {
        static com.solmelor.base.PopupWindowBase first;
    }

    @Test
    public void theDialogFormGoesBackClosesOnASecondBackAndSendsDpadKeys() {
        // The dialog is not shown yet, so this first back only exercises going back in the web
        // view.
        LanveriaWebViewDialog dialog = new LanveriaWebViewDialog(activity);
        WebView web = new WebView(activity);
        dialog.setWebView(web);
        // With is_close_huodong false and canGoBack true, back goes back in the page and reports
        // the key as handled.
        StaticParameter.is_close_huodong = false;
        shadowOf(web).setCanGoBack(true);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        dialog.show();
        // After setValue(0, 0), the first back only shows close_webview_toast and keeps the dialog
        // open; a second back dismisses it.
        dialog.setValue(0L, 0L);
        dialog.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertTrue(dialog.isShowing());
        assertEquals(StaticParameter.close_webview_toast, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        dialog.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertFalse(dialog.isShowing());

        // With appid 9802, a D-pad left key reaches the page as javascript:left(''). appid is
        // static, so it is set back to 1001 afterwards.
        StaticParameter.appid = "9802";
        dialog.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_LEFT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
        pass(10);
        assertEquals("javascript:left('')", shadowOf(web).getLastLoadedUrl());
        StaticParameter.appid = "1001";
    }

    @Test
    public void layoutSizesScaleFromTheStandardScreen() {
        // The screen is 1.5 times the standard size each way (1920/1280, 1200/800): 570 scales to
        // 855, 40 to 60, and a margin of 10 to 15. Mode 2 gives 0 for "40|auto".
        StaticParameter.screen_width = 1920;
        StaticParameter.standard_width = 1280;
        StaticParameter.screen_height = 1200;
        StaticParameter.standard_height = 800;
        com.solmelor.base.JSONParseLayout layout = new com.solmelor.base.JSONParseLayout(activity);
        assertEquals(855, layout.getRealSize("570|auto", 0));
        assertEquals(60, layout.getRealSize("40|auto", 1));
        assertEquals(0, layout.getRealSize("40|auto", 2));
        assertEquals(15, layout.getMarginSize("10|auto", 3));
        View table = layout.getTableScreenView(new org.json.JSONObject());
        // Even from an empty JSON object, the table view is the scaled 570 wide, that is 855.
        assertEquals(855, table.getLayoutParams().width);
        assertNotNull(com.solmelor.base.JSONParseLayout.getInputDialogBG());
        assertNotNull(layout.getSudokuView(new org.json.JSONObject()));
    }

    @Test
    public void theSubAndRelatedWindowsOpenWithTheirPages() {
        // The related window needs these statics before it is shown.
        StaticParameter.related_url = "http://127.0.0.1:8/index.php?m=activities&p=actrelated&";
        StaticParameter.related_act = "act_id=11";
        for (int id : new int[] {PopupwindowManager.POPUPWINDOW_SUB_HUADONG, PopupwindowManager.POPUPWINDOW_LEFT_RELATED_HUODONG}) {
            PopupwindowManager.getInstance().showPopupWindow(activity, id, page, "42", 0, new HashMap<>());
            pass(500);
            WebView web = webView(activity.getWindow().getDecorView());
            assertNotNull("window " + id, web);
            assertNotNull("window " + id, shadowOf(web).getLastLoadedUrl());
            // Each window is closed before the next id is shown, so the decor-view search finds
            // only the new one.
            assertTrue(PopupwindowManager.getInstance().closePopupWindow(id, 0));
            pass(500);
        }
    }

    @Test
    public void eachWebWindowKeepsOtherHostsOutsideGoesBackAPageRefreshesFromAWorkerAndAnswersEveryPrompt() throws Exception {
        StaticParameter.related_url = "http://127.0.0.1:8/index.php?m=activities&p=actrelated&";
        StaticParameter.related_act = "act_id=11";
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        for (int id : new int[] {PopupwindowManager.POPUPWINDOW_LEFT_HUODONG, PopupwindowManager.POPUPWINDOW_SUB_HUADONG,
                PopupwindowManager.POPUPWINDOW_LEFT_RELATED_HUODONG}) {
            PopupwindowManager.getInstance().showPopupWindow(activity, id, page, "42", 0, new HashMap<>());
            pass(500);
            Object window = PopupwindowManager.getInstance().getPopupWindow(id);
            WebView web = webView(activity.getWindow().getDecorView());
            ShadowWebView shadow = shadowOf(web);
            // A link on the page's own host is consumed and loaded in the window. Another host is
            // also consumed, but it leaves the last loaded URL unchanged and starts an outside
            // activity with that URL.
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8/rules"));
            assertEquals("window " + id, "http://127.0.0.1:8/rules", shadow.getLastLoadedUrl());
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/"));
            assertEquals("window " + id, "http://127.0.0.1:8/rules", shadow.getLastLoadedUrl());
            assertEquals("window " + id, "http://outside.example/", shadowOf(activity).getNextStartedActivity().getDataString());

            shadow.pushEntryToHistory("http://127.0.0.1:8/first");
            shadow.pushEntryToHistory("http://127.0.0.1:8/second");
            shadow.pushEntryToHistory("http://127.0.0.1:8/third");
            Lua.keyListener(web).onKey(web, android.view.KeyEvent.KEYCODE_BACK, back);
            // The back key and the reflective goBack() each go back once, so the count is 2. The
            // window is held only as Object, so reflection is the way to reach its methods.
            window.getClass().getMethod("goBack").invoke(window);
            pass(10);
            assertEquals("window " + id, 2, shadow.getGoBackInvocations());

            Throwable[] failed = new Throwable[1];
            // refresh runs on a worker thread and must not throw there. The reload is counted only
            // after pass() runs the main looper.
            Thread worker = new Thread(() -> {
                try {
                    window.getClass().getMethod("refresh").invoke(window);
                } catch (Throwable e) {
                    failed[0] = e;
                }
            });
            worker.start();
            worker.join();
            assertNull("window " + id, failed[0]);
            pass(10);
            assertEquals("window " + id, 1, shadow.getReloadInvocations());

            android.webkit.JsPromptResult prompt = org.robolectric.shadows.ShadowJsPromptResult.newInstance();
            // A prompt whose message is not JSON is cancelled rather than left waiting.
            shadow.getWebChromeClient().onJsPrompt(web, page, "", "not json", prompt);
            assertTrue("window " + id, shadowOf(prompt).wasCancelled());

            // The related window is closed through the manager. The other two close on a game
            // link, even with another parameter before jump.
            if (id == PopupwindowManager.POPUPWINDOW_LEFT_RELATED_HUODONG) {
                assertTrue(PopupwindowManager.getInstance().closePopupWindow(id, 0));
            } else {
                // a link to the game, with another parameter before the jump, closes the window
                assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "lanveria-client-api:from=list&jump=room&jump_param=3"));
            }
            pass(500);
            assertNull("window " + id, webView(activity.getWindow().getDecorView()));
        }
    }

    @Test
    public void theMainWindowOpensLoadsItsPageAndCloses() {
        PopupwindowManager.getInstance().showPopupWindow(activity, PopupwindowManager.POPUPWINDOW_HUODONG, page, "42", 0,
                new HashMap<>());
        pass(500);
        WebView web = webView(activity.getWindow().getDecorView());
        assertNotNull(web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The main window loads the page with api appended straight after it, followed by
        // parameters including mid and a sig.
        assertTrue(loaded, loaded.startsWith(page + "&api=api1&") && loaded.contains("mid=42") && loaded.contains("sig="));
        // The latest dialog is the loading one; it shows until the page reports finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        assertFalse(loading.isShowing());

        boolean[] closed = new boolean[1];
        StaticParameter.close = () -> closed[0] = true;
        // Closing through the manager runs the close hook and detaches the web view once the
        // queued work has run.
        assertTrue(PopupwindowManager.getInstance().closePopupWindow(PopupwindowManager.POPUPWINDOW_HUODONG, 0));
        pass(500);
        assertTrue(closed[0]);
        assertNull(webView(activity.getWindow().getDecorView()));
    }
}
