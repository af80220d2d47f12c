package com.lanveria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.HuodongEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventPagesTest {

    private static EventWebView page(GameActivity game) {
        for (int i = 0; i < game.mOtherFrameLayout.getChildCount(); i++) {
            if (game.mOtherFrameLayout.getChildAt(i) instanceof EventWebView) {
                return (EventWebView) game.mOtherFrameLayout.getChildAt(i);
            }
        }
        return null;
    }

    private static void back(EventWebView page) {
        View.OnKeyListener keys = Lua.keyListener(page);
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
        assertEquals(2, game.mOtherFrameLayout.getChildCount());
        Lua.clearEvent();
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
        assertEquals("", Lua.string("LuaEventCall", "LuaEventCall"));
        assertTrue(game.mOtherFrameLayout.getChildCount() == 1);
    }
}
