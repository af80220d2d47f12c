/*
 * Drives GameActivity under Robolectric the way the Lua side of the game would, checking the first
 * start, the permission dialog, and the Java-to-Lua bridges for events, app info, payments, audio,
 * edit boxes and the chess engine. Most tests begin with Lua.start(), make each call through
 * Lua.call or Lua.run, and read Lua's side back through Lua.string, Lua.integer, Lua.result and
 * Lua.callResult. Answers that arrive later are waited for with Lua.awaitEvent or Lua.await.
 * Lua.clearEvent comes just before the action whose event is awaited, so that the wait is about
 * that action. The singletons PublicEvent, NormalEvent, PayEvent, ChessGame and
 * AppActivity.mActivity carry state from one call to the next within a test.
 */
package com.lanveria.capsasusunly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garnevio.cashtree.sdk.CGCReferrerCatcher;
import com.lanveria.Lua;
import com.lanveria.chess.ChessGame;
import com.lanveria.firebase.AdMobManager;
import com.lanveria.firebase.RemoteConfigManger;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGLSurfaceView;
import com.lanveria.made.AppRenderer;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.NormalEvent;
import com.lanveria.platform.interactive.PayEvent;
import com.lanveria.platform.interactive.PublicEvent;
import com.lanveria.push.gcm.MyFirebaseMessagingService;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The start and the engine bridge, through GameActivity, acting as Lua. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** A first start: no answer to the permission dialog yet. */
    private static void forgetThePermission() {
        Lua.newProcess();
        // commit() writes synchronously, unlike apply(), so the cleared "permission" store, where
        // the first test reads isApprove, is already empty when the next activity is built and the
        // dialog has to be shown again.
        RuntimeEnvironment.getApplication().getSharedPreferences("permission", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Walks a first start from end to end: the dialog, the layout, SDK setup, a connectivity
     * broadcast and the install report, then a full lifecycle and a second start that must not ask
     * again.
     */
    @Test
    public void startUpRunsThroughAndTheAnswerToThePermissionIsRemembered() throws Exception {
        try (MockWebServer reports = new MockWebServer()) {
            // The report URL is set as a system property before the activity exists, so the
            // install report goes to the local MockWebServer; the finally block clears it so that
            // later tests don't post there.
            System.setProperty("lanveria.ad.report.url", reports.url("/report").toString());
            forgetThePermission();
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            Lua.idle();
            GameActivity activity = controller.get();
            AlertDialog permission = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(permission.isShowing());
            // Here the negative button is the one that approves: after it, isApprove is true,
            // while the positive button in refusingThePermissionFinishes ends the activity.
            permission.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Lua.idle();
            assertTrue(activity.getSharedPreferences("permission", Context.MODE_PRIVATE).getBoolean("isApprove", false));

            // The GL view must be child 0 and the boot video's SurfaceView child 1 of the for_gl
            // frame, so the video surface sits above the game until it is hidden.
            FrameLayout gl = activity.findViewById(R.id.for_gl);
            assertTrue(gl.getChildAt(0) instanceof AppGLSurfaceView);
            assertTrue(gl.getChildAt(1) instanceof SurfaceView);
            // the boot video ends (here it can't play), and its surface goes
            assertTrue(activity.isBootFinish);
            assertEquals(View.GONE, activity.mBootSurfaceView.getVisibility());
            // GodSDK, the remote config and the rewarded ad are all expected to be ready once
            // setup and idle have run, with no further call from the test.
            assertTrue(GodSDK.getInstance().isInitSuccess());
            assertEquals("ca-app-pub-3940256099942544/5224354917", RemoteConfigManger.getInstance().getAdmobUnitId());
            assertNotNull(AdMobManager.getInstance().mRewardedVideoAd);
            // the network receiver tells Lua the new state
            Lua.clearEvent();
            // CONNECTIVITY_ACTION reaches the activity's receiver, which answers Lua with a
            // getNetWorkState event; the clearEvent just before it keeps the wait from being met
            // by an earlier event.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Lua.awaitEvent("getNetWorkState");
            // takeRequest waits up to 10 seconds and returns null on a timeout, which the
            // assertion message then names; event_type=1 is looked for in the request's body.
            RecordedRequest install = reports.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("the install report", install);
            assertTrue(install.getBody().readUtf8().contains("event_type=1"));

            // Running the lifecycle through to destroy checks that teardown doesn't throw, and the
            // second build then shows that the stored answer outlives the activity instance.
            controller.pause().resume().stop().destroy();
            Lua.idle();

            // reset() drops the earlier dialog, so getLatestAlertDialog returns null unless the
            // second start shows a new one.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(GameActivity.class).setup();
            Lua.idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            System.clearProperty("lanveria.ad.report.url");
        }
    }

    @Test
    public void aLegacyAccountFileWithoutAGuestRecordLeavesANewGuest() throws Exception {
        // An account file holding only kGuestAccount, with no guest uuid, is written to external
        // storage before the start.
        java.nio.file.Files.writeString(new File(android.os.Environment.getExternalStorageDirectory(), ".capsasusun_accounts.dat").toPath(),
                "{\"kGuestAccount\":1}");
        Lua.start();
        String backup = java.nio.file.Files.readString(new File(android.os.Environment.getExternalStorageDirectory(), ".IDLA/.guest.lua").toPath());
        // The whole backup must match, so it may hold only a new uuid of exactly 32 lowercase hex
        // digits and no other key.
        assertTrue(backup, backup.matches("\\{\"uuid\":\"[0-9a-f]{32}\"\\}"));
    }

    @Test
    public void refusingThePermissionFinishes() {
        forgetThePermission();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Lua.idle();
        // The positive button refuses; once it is clicked and the queue has idled, the activity is
        // finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Lua.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventsReachLuaOnTheGlThreadOnly() {
        Lua.start();
        // off the GL thread the dictionary gives its defaults
        assertNull(AppActivity.mActivity.dict_get_string("LuaEventCall", "LuaEventCall"));
        // call_lua likewise returns -1 off the GL thread, which is why the other checks read Lua's
        // state through the Lua helpers.
        assertEquals(-1, AppActivity.mActivity.call_lua("event_call"));

        Lua.clearEvent();
        // The value "42" comes back as the event's result and the third argument, 1, as its call
        // result.
        PublicEvent.getInstance().callLuaEvent("answer", "42", 1);
        Lua.awaitEvent("answer");
        assertEquals("42", Lua.result("answer"));
        assertEquals(1, Lua.callResult("answer"));

        // With a null value the event's name itself is stored under LuaEventCall, and the call
        // result is 0.
        Lua.call(() -> PublicEvent.getInstance().callLuaEvent("plain", null));
        assertEquals("plain", Lua.string("LuaEventCall", "LuaEventCall"));
        assertEquals(0, Lua.callResult("plain"));
    }

    @Test
    public void initLuaConfigHandsLuaTheAppsFactsAndTheStorePathsAreKept() throws Exception {
        GameActivity game = Lua.start().get();
        // the push token and Google Play's install referrer, as Android hands them over
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-7");
        // (the cashtree SDK has sent its copy already, so it doesn't call its own server)
        game.getSharedPreferences("gc_shared_pref_key", Context.MODE_PRIVATE).edit().putBoolean("gc_referrer_request_complete", true).commit();
        // The INSTALL_REFERRER broadcast is handed straight to CGCReferrerCatcher, and its
        // referrer extra must appear unchanged in android_app_info.
        new CGCReferrerCatcher().onReceive(game, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        // initLuaConfig runs only after the token and the referrer have arrived, so both are
        // already there when it fills android_app_info.
        Lua.call(InitializationEvents::initLuaConfig);
        assertEquals("token-7", Lua.string("android_app_info", "gcm_id"));
        assertEquals("utm_source=ads", Lua.string("android_app_info", "referrer"));
        assertEquals("1.0", Lua.string("android_app_info", "version_name"));
        assertEquals(1, Lua.integer("android_app_info", "version_code"));
        assertEquals("com.lanveria.capsasusunly", Lua.string("android_app_info", "packages"));
        // The uuid is checked only for its length of 32 characters.
        assertEquals(32, Lua.string("android_app_info", "uuid").length());

        // The path from Lua gains a trailing slash: "/sdcard/images" is kept as "/sdcard/images/".
        Lua.imagePath("/sdcard/images");
        assertEquals("/sdcard/images/", InitializationEvents.getInstance().getmImagePath());
    }

    @Test
    public void normalEventsAnswerLua() {
        GameActivity activity = Lua.start().get();
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().getNetWorkState());
        Lua.awaitEvent("getNetWorkState");
        assertEquals(2, Lua.callResult("getNetWorkState"));

        // The uuid is emptied first so getUUID has to make a new one; Lua.await polls until it
        // matches 32 lowercase hex digits.
        Lua.setString("android_app_info", "uuid", "");
        Lua.call(() -> NormalEvent.getInstance().getUUID());
        Lua.await("a uuid", () -> Lua.string("android_app_info", "uuid").matches("[0-9a-f]{32}"));

        // Lua.param stores the argument under the key that the event method is then given by name,
        // here LoginType holding guestLogin.
        Lua.param("LoginType", "guestLogin");
        Lua.call(() -> NormalEvent.getInstance().LoginType("LoginType"));
        Lua.awaitEvent("LocalLogin");
        // A guest login answers with a LocalLogin event whose result ends in ",clientid".
        assertTrue(Lua.result("LocalLogin"), Lua.result("LocalLogin").endsWith(",clientid"));

        Lua.call(() -> NormalEvent.getInstance().referrerInvalidated());
        // referrerInvalidated is expected to leave invalidated=true in the lobby-google-campaign
        // preferences.
        assertTrue(activity.getSharedPreferences("lobby-google-campaign", Context.MODE_PRIVATE).getBoolean("invalidated", false));

        File doomed = new File(activity.getFilesDir(), "doomed.txt");
        // mkdirs returns false when the directory is already there, so isDirectory covers that
        // case.
        assertTrue(doomed.getParentFile().mkdirs() || doomed.getParentFile().isDirectory());
        try {
            assertTrue(doomed.createNewFile());
        } catch (java.io.IOException e) {
            // The method declares no checked exception, so createNewFile's IOException is rethrown
            // as an AssertionError.
            throw new AssertionError(e);
        }
        Lua.param("deleteFile", doomed.getPath());
        Lua.call(() -> NormalEvent.getInstance().deleteFile("deleteFile"));
        assertFalse(doomed.exists());

        // writeUserPreference is checked only to run without throwing.
        Lua.call(() -> NormalEvent.getInstance().writeUserPreference());

        Lua.call(() -> NormalEvent.getInstance().exitGame());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaymentEndsInTheGodPayFailureWithoutABillingService() {
        Lua.start();
        Lua.clearEvent();
        // Mode 12, with no billing service on hand, must end in a GodPay event whose call result
        // is 0 and whose result begins with the mode and a comma.
        Lua.param("callPay", "{\"pmode\":\"12\",\"productId\":\"gold\",\"orderId\":\"o1\"}");
        Lua.call(() -> PayEvent.getInstance().callPay("callPay"));
        Lua.awaitEvent("GodPay");
        assertEquals(0, Lua.callResult("GodPay"));
        assertTrue(Lua.result("GodPay"), Lua.result("GodPay").startsWith("12,"));
    }

    @Test
    public void aCodaPaymentEndsInTheGodPayCancelOrItsParameterError() {
        Lua.start();
        Lua.clearEvent();
        // A full request, with its key, country, currency and items, is answered with the mode and
        // a CallbackStatus whose main and sub status are checked exactly.
        Lua.param("callPay", "{\"pmode\":\"269\",\"orderId\":\"o1\",\"apiKey\":\"k\",\"country\":\"360\","
                + "\"currency\":\"360\",\"items\":[{\"code\":1,\"name\":\"gold\",\"price\":5000}]}");
        Lua.call(() -> PayEvent.getInstance().callPay("callPay"));
        Lua.awaitEvent("GodPay");
        assertEquals(0, Lua.callResult("GodPay"));
        assertTrue(Lua.result("GodPay"), Lua.result("GodPay").startsWith("269,CallbackStatus{mainStatus=20101, subStatus=213,"));

        Lua.clearEvent();
        // This request carries only pmode and orderId and gets a different status pair, so a
        // request without its fields is told apart from the full one.
        Lua.param("callPay", "{\"pmode\":\"269\",\"orderId\":\"o2\"}");
        Lua.call(() -> PayEvent.getInstance().callPay("callPay"));
        Lua.awaitEvent("GodPay");
        assertTrue(Lua.result("GodPay"), Lua.result("GodPay").startsWith("269,CallbackStatus{mainStatus=20100, subStatus=20103,"));
    }

    @Test
    public void aMimopayPaymentAnswersWithItsModeAndA205CancelCountsAsACancel() {
        Lua.start();
        // Both modes send the same request; only the MainStatus expected in the Umeng log differs,
        // 20101 for 205 and 20100 for 178.
        for (String pmode : new String[] {"205", "178"}) {
            Lua.clearEvent();
            // The logs are cleared on each pass, so the Umeng check sees only this payment's
            // entries.
            ShadowLog.clear();
            Lua.param("callPay", "{\"pmode\":\"" + pmode + "\",\"emailOrUserId\":\"u1\",\"productName\":\"gold\","
                    + "\"transactionId\":\"t1\",\"currency\":\"IDR\",\"channel\":9}");
            Lua.call(() -> PayEvent.getInstance().callPay("callPay"));
            Lua.awaitEvent("GodPay");
            // The extra idle after GodPay lets the Umeng log entry be written before it is read.
            Lua.idle();
            assertTrue(Lua.result("GodPay"), Lua.result("GodPay").startsWith(pmode + ",CallbackStatus{"));
            String umeng = ShadowLog.getLogsForTag("Umeng").toString();
            assertTrue(umeng, umeng.contains("event " + pmode + "_pay_failed {")
                    && umeng.contains("MainStatus=" + (pmode.equals("205") ? "20101" : "20100")));
        }
    }

    @Test
    public void musicEffectsAndTheFrameIntervalFollowLua() throws Exception {
        GameActivity activity = Lua.start().get();
        File music = new File(activity.getFilesDir(), "bg.mp3");
        assertTrue(music.createNewFile() || music.isFile());
        // The shadow MediaPlayer is given media info for this path, 60000 ms long, so that the
        // empty file can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        Lua.call(() -> AppActivity.playBackgroundMusic(music.getPath(), true));
        // Lua.run returns the call's value, so the playing state is read back the way Lua would
        // read it.
        assertTrue(Lua.run(AppActivity::isBackgroundMusicPlaying));
        Lua.call(() -> AppActivity.setBackgroundMusicVolume(0.5f));
        assertEquals(0.5f, Lua.run(AppActivity::getBackgroundMusicVolume), 0.001f);
        Lua.call(AppActivity::pauseBackgroundMusic);
        assertFalse(Lua.run(AppActivity::isBackgroundMusicPlaying));
        Lua.call(AppActivity::resumeBackgroundMusic);
        assertTrue(Lua.run(AppActivity::isBackgroundMusicPlaying));
        Lua.call(AppActivity::stopBackgroundMusic);
        assertFalse(Lua.run(AppActivity::isBackgroundMusicPlaying));

        File effect = new File(activity.getFilesDir(), "click.ogg");
        assertTrue(effect.createNewFile() || effect.isFile());
        int id = Lua.run(() -> AppActivity.playEffect(effect.getPath(), false));
        // playEffect must return a positive sound id, which stopEffect then takes.
        assertTrue(id > 0);
        Lua.call(() -> AppActivity.stopEffect(id));

        Lua.call(() -> AppActivity.setAnimationInterval(1.0 / 30));
        // The interval is given in seconds and AppRenderer keeps nanoseconds: 1.0 / 30 s is
        // 33,333,333.3 ns, stored as 33333333.
        assertEquals(33333333L, AppRenderer.animationInterval);
    }

    @Test
    public void theEditBoxShowsOverTheGameAndSendsItsTextBack() {
        GameActivity activity = Lua.start().get();
        // The text and a second string go over as byte arrays, followed by 200, 40, 0, 0; the idle
        // lets the UI thread add the box.
        Lua.call(() -> AppActivity.openIMEEdit("hello".getBytes(), "".getBytes(), 200, 40, 0, 0));
        Lua.idle();
        // Each box is a FrameLayout child of mOtherFrameLayout whose first child is the EditText.
        EditText edit = (EditText) ((FrameLayout) activity.mOtherFrameLayout.getChildAt(0)).getChildAt(0);
        assertEquals("hello", edit.getText().toString());
        edit.setText("hello world");
        // Done sends the edited text to nativeCloseIme with keyCode 1 and removes the box.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        Lua.await("the text", () -> "hello world".equals(Lua.string("nativeCloseIme", "text")));
        assertEquals(1, Lua.integer("nativeCloseIme", "keyCode"));
        assertEquals(0, activity.mOtherFrameLayout.getChildCount());

        Lua.call(() -> AppActivity.openIMEEdit("again".getBytes(), "".getBytes(), 200, 40, 0, 0));
        Lua.idle();
        EditText second = (EditText) ((FrameLayout) activity.mOtherFrameLayout.getChildAt(0)).getChildAt(0);
        // Back cancels instead: the text the box opened with comes back with keyCode 0.
        second.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Lua.await("the cancel", () -> "again".equals(Lua.string("nativeCloseIme", "text")));
        assertEquals(0, Lua.integer("nativeCloseIme", "keyCode"));

        // Lua may close it itself
        Lua.call(() -> AppActivity.openIMEEdit("third".getBytes(), "".getBytes(), 200, 40, 0, 0));
        Lua.idle();
        assertEquals(1, activity.mOtherFrameLayout.getChildCount());
        // closeIMEEdit from Lua removes the box without any key from the user.
        Lua.call(AppActivity::closeIMEEdit);
        Lua.idle();
        assertEquals(0, activity.mOtherFrameLayout.getChildCount());
    }

    @Test
    public void eachEditBoxShowsItsOwnTextAndReturnKeyAndLetsGoOfTheLayoutWhenClosed() {
        GameActivity activity = Lua.start().get();
        // two boxes asked for before the UI thread has shown the first; single line, visible
        // password, return key Done
        Lua.call(() -> {
            AppActivity.openIMEEdit("one".getBytes(), "".getBytes(), 6, 5, 1, 0);
            AppActivity.openIMEEdit("two".getBytes(), "".getBytes(), 6, 5, 1, 0);
        });
        Lua.idle();
        EditText one = (EditText) ((FrameLayout) activity.mOtherFrameLayout.getChildAt(0)).getChildAt(0);
        EditText two = (EditText) ((FrameLayout) activity.mOtherFrameLayout.getChildAt(1)).getChildAt(0);
        assertEquals("one", one.getText().toString());
        assertEquals("two", two.getText().toString());
        // The masks pick the action and the variation bits out of flags that hold other options
        // too.
        assertEquals(EditorInfo.IME_ACTION_DONE, two.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, two.getInputType() & InputType.TYPE_MASK_VARIATION);

        one.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the first box and closeIMEEdit together leave no box at all.
        Lua.call(AppActivity::closeIMEEdit);
        Lua.idle();
        assertEquals(0, activity.mOtherFrameLayout.getChildCount());
        ShadowLog.clear();
        // A global layout dispatched after both boxes are closed must log no "-----------height="
        // line, showing that the closed boxes no longer react to layout.
        activity.mOtherFrameLayout.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("-----------height=")));
    }

    @Test
    public void theChessEngineAnswersWithABestMove() {
        Lua.start();
        Lua.clearEvent();
        Lua.call(() -> ChessGame.getInstance().openEngine());
        Lua.param("writeCommand", "position startpos");
        Lua.call(() -> ChessGame.getInstance().writeCommand("writeCommand"));
        Lua.param("writeCommand", "go depth 5");
        Lua.call(() -> ChessGame.getInstance().writeCommand("writeCommand"));
        // Lua.await polls until chessCommand_result holds a bestmove that begins with a
        // from-square and a to-square.
        Lua.await("the best move", () -> Lua.string("chessCommand", "chessCommand_result").matches("\\{\"bestmove\":\"[a-h][1-8][a-h][1-8].*\"\\}"));
        // stop ends an endless search with its best move
        Lua.param("writeCommand", "go infinite");
        Lua.call(() -> ChessGame.getInstance().writeCommand("writeCommand"));
        // The result is emptied before stop, so the next await can only be met by the answer that
        // stop brings.
        Lua.setString("chessCommand", "chessCommand_result", "");
        Lua.call(() -> ChessGame.getInstance().stopEngine());
        Lua.await("the best move at stop", () -> Lua.string("chessCommand", "chessCommand_result").startsWith("{\"bestmove\""));
        Lua.call(() -> ChessGame.getInstance().quitEngine());
    }

    @Test
    public void anEngineThatCannotStartEndsItsListenerWithoutACrash() throws Exception {
        GameActivity activity = Lua.start().get();
        // its file can be neither written nor run
        assertTrue(new File(activity.getFilesDir(), "STOCKFISH").mkdirs());
        Lua.call(() -> ChessGame.getInstance().openEngine());
        Lua.idle();
        // The sleep gives the engine's listener time to fail, with an idle before and after to run
        // posted work; the activity must not be finishing afterwards.
        Thread.sleep(300);
        Lua.idle();
        assertFalse(activity.isFinishing());
        Lua.call(() -> ChessGame.getInstance().quitEngine());
    }
}
