/*
 * Starts the game through Lua.start and drives each service from the Lua thread the way the engine
 * does, then checks the result on the Java side. Answers returned to Lua are read back through the
 * shared dictionary, and clearEvent must come before each call whose event is awaited, so that an
 * earlier event with the same name does not satisfy the wait. The services covered are rewarded
 * ads, ad reports sent to a mock server, Umeng logs, push notifications, the crash handler and
 * crash screen, exit and the accelerometer. Lua.start resets the singletons, so each test starts
 * from a fresh game.
 */
package com.lanveria.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.messaging.RemoteMessage;
import com.lanveria.CommonController;
import com.lanveria.Lua;
import com.lanveria.capsasusunly.GameActivity;
import com.lanveria.capsasusunly.R;
import com.lanveria.firebase.AdMobManager;
import com.lanveria.platform.interactive.AnalyticsEvent;
import com.lanveria.platform.interactive.NormalEvent;
import com.lanveria.push.gcm.MyFirebaseMessagingService;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Rewarded video, analytics, push, crash, exit and the accelerometer, from their entries. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Test
    public void rewardedVideoAnswersNotLoadedThenRewarded() {
        Lua.start();
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().showAdMobRewardVideo());
        Lua.awaitEvent("showAdMobRewardVideo");
        // Before any ad is delivered, showing answers -1 and the loaded check answers 0.
        assertEquals(-1, Lua.callResult("showAdMobRewardVideo"));
        Lua.call(() -> NormalEvent.getInstance().getAdMobVideoLoaded());
        Lua.awaitEvent("getAdMobVideoLoaded");
        assertEquals(0, Lua.callResult("getAdMobVideoLoaded"));

        AdMobManager.getInstance().mRewardedVideoAd.deliverAd(new RewardItem("coins", 10));
        Lua.call(() -> NormalEvent.getInstance().getAdMobVideoLoaded());
        // The last event is still getAdMobVideoLoaded from the earlier call, so awaitEvent would
        // return at once; the test polls the CallResult until it turns to 1 instead.
        Lua.await("loaded", () -> Lua.callResult("getAdMobVideoLoaded") == 1);
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().showAdMobRewardVideo());
        Lua.awaitEvent("showAdMobRewardVideo");
        assertEquals(1, Lua.callResult("showAdMobRewardVideo"));
    }

    @Test
    public void adAnalyticsReachTheReportServerWithTheirCode() throws Exception {
        // The server answers every request with an empty default response (status 200) and records
        // each one for takeRequest.
        try (MockWebServer reports = new MockWebServer()) {
            reports.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public okhttp3.mockwebserver.MockResponse dispatch(RecordedRequest request) {
                    return new okhttp3.mockwebserver.MockResponse();
                }
            });
            // The report URL is set before the game starts and cleared in finally, so later tests
            // do not send reports to this server.
            System.setProperty("lanveria.ad.report.url", reports.url("/report").toString());
            Lua.start();
            // Each pair maps the Lua report type to the expected event_type code; for example type
            // 5 is sent as 7, and types 7, 8 and 9 are all sent as 6.
            int[][] typeToCode = {{1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 7}, {6, 8}, {7, 6}, {8, 6}, {9, 6}, {10, 10}};
            for (int[] pair : typeToCode) {
                Lua.param("reportAdAnalytics", "{\"type\":" + pair[0] + ",\"uid\":42,\"udid\":\"dev-9\",\"amount\":\"9.9\",\"unit\":\"IDR\"}");
                Lua.call(() -> AnalyticsEvent.getInstance().reportAdAnalytics("reportAdAnalytics"));
                Lua.idle();
                // every push sends all the stored reports: find this one among them
                String body;
                do {
                    // A null after 10 seconds fails with the type in the message; otherwise
                    // requests are read until one body holds this type's code and uid 42.
                    RecordedRequest report = reports.takeRequest(10, TimeUnit.SECONDS);
                    assertNotNull("type " + pair[0], report);
                    body = report.getBody().readUtf8();
                } while (!(body.contains("&event_type=" + pair[1] + "&") && body.contains("&uid=42&")));
                if (pair[0] == 1) {
                    // Only type 1 is checked for the udid, sent as device_id.
                    assertTrue(body, body.contains("&device_id=dev-9&"));
                }
                if (pair[0] == 4) {
                    // Type 4 carries the amount, and its unit is sent as rate.
                    assertTrue(body, body.contains("amount=9.9") && body.contains("rate=IDR"));
                }
            }
        } finally {
            System.clearProperty("lanveria.ad.report.url");
        }
    }

    /**
     * Lists, in logging order, the messages written under the "Umeng" tag, so the tests can check
     * both content and order.
     */
    private static List<String> umeng() {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Umeng")) {
            logged.add(item.msg);
        }
        return logged;
    }

    @Test
    public void eventsAndErrorsReachUmengAndOnlyTheFirstRegistrationCountsAsNotPlayedBefore() {
        Lua.start();
        Lua.param("reportEvent", "{\"event_name\":\"win\",\"type\":\"capsa\"}");
        Lua.call(() -> AnalyticsEvent.getInstance().reportEvent("reportEvent"));
        Lua.param("reportEvent", "{\"event_name\":\"lobby\"}");
        Lua.call(() -> AnalyticsEvent.getInstance().reportEvent("reportEvent"));
        Lua.param("reportRegistEvent", "{\"event_name\":\"register\",\"type\":\"guest\"}");
        Lua.call(() -> AnalyticsEvent.getInstance().reportRegistEvent("reportRegistEvent"));
        Lua.call(() -> AnalyticsEvent.getInstance().reportRegistEvent("reportRegistEvent"));
        Lua.call(() -> AnalyticsEvent.getInstance().reportError("lua: bad argument"));
        Lua.idle();
        List<String> logged = umeng();
        // An event without "type" is logged with no parameter map, and the registration's type
        // gains a suffix that depends on whether the player has played before.
        assertTrue(logged.toString(), logged.containsAll(List.of("event win {type=capsa}", "event lobby",
                "event register {type=guest_hasNotPlay}", "event register {type=guest_hasPlay}", "error lua: bad argument")));
        // The first registration is logged as _hasNotPlay and the repeat as _hasPlay, and this
        // order check confirms which came first.
        assertTrue(logged.indexOf("event register {type=guest_hasNotPlay}") < logged.indexOf("event register {type=guest_hasPlay}"));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheGameWithItsJump() {
        GameActivity game = Lua.start().get();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("game").addData("e", "room=4").addData("ruleId", "r6").build());
        service.onMessageReceived(new RemoteMessage.Builder("game").addData("t", "Bonus").addData("sender", "Come back")
                .addData("e", "room=5").addData("ruleId", "r7").build());
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // After the two messages only one notification is listed, and it carries the second
        // message's title.
        assertEquals(1, shown.size());
        assertEquals("Bonus", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());

        // the tapped notification starts the game; Lua asks for the jump
        Lua.newProcess();
        Robolectric.buildActivity(GameActivity.class, tap).setup();
        Lua.idle();
        Lua.clearEvent();
        Lua.call(() -> NormalEvent.getInstance().gcmJump());
        Lua.awaitEvent("gcmJumpAction");
        // The jump answer joins the message's ruleId and its "e" value with "@", giving r7 and
        // room=5.
        assertEquals("r7@room=5", Lua.result("gcmJumpAction"));

        // a message with a link opens the link
        service.onMessageReceived(new RemoteMessage.Builder("game").addData("sender", "News https://game.example/news").build());
        Intent link = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // When the sender text contains a link, the notification opens a chooser for it instead of
        // the game.
        assertEquals(Intent.ACTION_CHOOSER, link.getAction());
    }

    @Test
    public void aCrashEndsTheGameExceptOnTheLuaThread() {
        GameActivity game = Lua.start().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is the game's; it tells threads apart by name, so an error on the
        // thread named GLThread.Lua leaves the game running.
        handler.uncaughtException(new Thread("GLThread.Lua"), new IllegalStateException("lua"));
        Lua.idle();
        assertFalse(game.isFinishing());
        // An uncaught error on any other thread finishes the game.
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        Lua.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void theCrashScreenShowsTheErrorAndRestartsTheGame() {
        Lua.start();
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class,
                new Intent().putExtra("error", "java.lang.IllegalStateException: boom")).setup().get();
        // The crash screen shows the "error" extra exactly as it was passed.
        assertEquals("java.lang.IllegalStateException: boom", ((TextView) crash.findViewById(R.id.crash_text)).getText().toString());
        crash.findViewById(R.id.button).performClick();
        // Its button starts GameActivity again and finishes the crash screen.
        assertEquals(GameActivity.class.getName(), shadowOf(crash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crash.isFinishing());
    }

    @Test
    public void exitGameEndsTheGameAndOppoHandsItToGodSdk() {
        GameActivity game = Lua.start().get();
        // "oppoGameExit" leaves the activity running, while "back" finishes it.
        Lua.call(() -> CommonController.getInstance().getCommonInterface().ExitGame("oppoGameExit"));
        assertFalse(game.isFinishing());
        Lua.call(() -> CommonController.getInstance().getCommonInterface().ExitGame("back"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void theAccelerometerReachesTheEngineWhileTheGameIsResumed() {
        GameActivity game = Lua.start().get();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        android.hardware.SensorEvent event = org.robolectric.shadows.SensorEventBuilder
                .newBuilder(accelerometer, new float[] {1.5f, -2f, 9.8f}).build();
        // Lua.start runs the activity through to resumed, and by then the game's accelerometer is
        // registered as a listener.
        assertTrue(shadow.hasListener(com.lanveria.made.AppAccelerometer.getInstance()));
        com.lanveria.made.AppAccelerometer.getInstance().onSensorChanged(event);
        List<Double> engine = new ArrayList<>();
        for (String axis : new String[] {"x", "y", "z"}) {
            // Each axis is read from the engine's onSensorChanged entry, with 0 as the default if
            // the axis was never written.
            engine.add(Lua.run(() -> com.lanveria.made.AppActivity.mActivity.dict_get_double("onSensorChanged", axis, 0)));
        }
        // in portrait the axes turn: x is the device's y, y its -x
        assertEquals(-2, engine.get(0), 0.001);
        // The event sent (1.5, -2, 9.8) reaches the engine as x = -2 and y = -1.5, with z
        // unchanged at 9.8.
        assertEquals(-1.5, engine.get(1), 0.001);
        assertEquals(9.8, engine.get(2), 0.001);
    }
}
