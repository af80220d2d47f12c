/*
 * Checks the web pages that Lua opens over the game: a jumpWeb page and its Back key, the event
 * page that routes clientSdk console messages, and the fans and store pages with their buttons.
 * Each test starts the game with Lua.start() and finds its page either among the children of
 * GameActivity.mOtherFrameLayout or by view id. Back is sent to a page through the key listener
 * that Lua.keyListener returns, and Lua's answers are awaited with clearEvent and awaitEvent as in
 * the other tests.
 */
package com.lanveria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.HuodongEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import common.boyaa.com.commonsdk.R;

@RunWith(RobolectricTestRunner.class)
public class EventPagesTest {

    private static EventWebView page(GameActivity game) {
        // Scans the children in order and returns the first EventWebView, skipping other children
        // such as edit boxes, or null when no page is showing.
        for (int i = 0; i < game.mOtherFrameLayout.getChildCount(); i++) {
            if (game.mOtherFrameLayout.getChildAt(i) instanceof EventWebView) {
                return (EventWebView) game.mOtherFrameLayout.getChildAt(i);
            }
        }
        return null;
    }

    private static void back(EventWebView page) {
        View.OnKeyListener keys = Lua.keyListener(page);
        // Only a Back key-down is sent, with no matching key-up.
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void jumpWebShowsThePageOverTheGameAndBackClosesIt() {
        GameActivity game = Lua.start().get();
        // an edit box is open over the game too
        Lua.call(() -> AppActivity.openIMEEdit("x".getBytes(), "".getBytes(), 100, 40, 0, 0));
        Lua.idle();

        Lua.param("jumpWeb", "https://play.google.example/store/apps/details?id=game");
        Lua.call(() -> HuodongEvents.getInstance().jumpWeb("jumpWeb"));
        Lua.idle();
        EventWebView google = page(game);
        assertEquals("https://play.google.example/store/apps/details?id=game", shadowOf(google).getLastLoadedUrl());
        // The edit box and the page make two children.
        assertEquals(2, game.mOtherFrameLayout.getChildCount());
        Lua.clearEvent();
        // Back on this store link answers Lua with googleScoring and removes only the page,
        // leaving the edit box.
        back(google);
        Lua.awaitEvent("googleScoring");
        assertEquals(1, game.mOtherFrameLayout.getChildCount());

        // another page does not answer googleScoring
        Lua.param("jumpWeb", "http://events.example/page");
        Lua.call(() -> HuodongEvents.getInstance().jumpWeb("jumpWeb"));
        Lua.idle();
        Lua.clearEvent();
        back(page(game));
        Lua.idle();
        // LuaEventCall stays empty, so no event went to Lua, and the page is gone again, leaving
        // only the edit box.
        assertEquals("", Lua.string("LuaEventCall", "LuaEventCall"));
        assertTrue(game.mOtherFrameLayout.getChildCount() == 1);
    }

    @Test
    public void eventPageRoutesTheClientSdkMessagesAndItsButtonCloses() {
        GameActivity game = Lua.start().get();
        // loadView() returns the web view, which is then loaded and is also found by the event_web
        // id.
        EventWebPage.getInstance().loadView().loadUrl("http://events.example/news");
        WebView web = (WebView) game.findViewById(R.id.event_web);
        assertEquals("http://events.example/news", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A console message carrying clientSdk JSON with openLink starts an activity whose data is
        // desc.
        chrome.onConsoleMessage(new ConsoleMessage("{\"clientSdk\":{\"target\":\"openLink\",\"desc\":\"https://game.example/a\"}}", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("https://game.example/a", shadowOf(game).getNextStartedActivity().getDataString());
        chrome.onConsoleMessage(new ConsoleMessage("{\"clientSdk\":{\"target\":\"openGooglePlay\",\"desc\":\"x\"}}", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("com.android.vending", shadowOf(game).getNextStartedActivity().getPackage());
        Lua.clearEvent();
        // A target other than openLink and openGooglePlay reaches Lua as eventJump, with the
        // clientSdk object as its result.
        chrome.onConsoleMessage(new ConsoleMessage("{\"clientSdk\":{\"target\":\"room\"}}", "", 1, ConsoleMessage.MessageLevel.LOG));
        Lua.awaitEvent("eventJump");
        assertEquals("{\"target\":\"room\"}", Lua.result("eventJump"));
        // other console messages are only logged
        chrome.onConsoleMessage(new ConsoleMessage("ready", "", 1, ConsoleMessage.MessageLevel.LOG));
        // getNextStartedActivity removes each intent it returns, so null here shows that "ready"
        // started nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        game.findViewById(R.id.exit_btn).performClick();
        assertNull(game.findViewById(R.id.event_web));
    }

    @Test
    public void fansPageButtonsWalkAndCloseAndTheStoreAnswersReturnStore() {
        GameActivity game = Lua.start().get();
        FansPageHelper.getInstance().loadView().loadUrl("http://fans.example/");
        assertEquals("http://fans.example/", shadowOf((WebView) game.findViewById(R.id.fans_page_webView)).getLastLoadedUrl());
        assertEquals("Previous", ((Button) game.findViewById(R.id.fans_page_goBack)).getText().toString());
        // Forward with no page ahead keeps the page open.
        game.findViewById(R.id.fans_page_goForward).performClick();
        assertNotNull(game.findViewById(R.id.fans_page_webView));
        // no page to go back to: the page closes
        game.findViewById(R.id.fans_page_goBack).performClick();
        assertNull(game.findViewById(R.id.fans_page_webView));
        // The page is opened again so that the exit button is checked on its own.
        FansPageHelper.getInstance().loadView();
        game.findViewById(R.id.fans_page_exit).performClick();
        assertNull(game.findViewById(R.id.fans_page_webView));

        StorePage.getInstance().loadView().loadUrl("http://store.example/");
        WebView store = (WebView) game.findViewById(R.id.fans_page_webView);
        ((StorePage.JsApi) shadowOf(store).getJavascriptInterface("AndroidFunction")).showToast("Bought");
        assertEquals("Bought", ShadowToast.getTextOfLatestToast());
        Lua.clearEvent();
        // Closing the store answers Lua with returnStore and removes the page.
        game.findViewById(R.id.fans_page_exit).performClick();
        Lua.awaitEvent("returnStore");
        assertNull(game.findViewById(R.id.fans_page_webView));
        // Back at the first page answers the same
        StorePage.getInstance().loadView();
        store = (WebView) game.findViewById(R.id.fans_page_webView);
        Lua.clearEvent();
        // The Back key goes through the store view's own key listener.
        Lua.keyListener(store).onKey(store, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Lua.awaitEvent("returnStore");
        assertNull(game.findViewById(R.id.fans_page_webView));
    }
}
