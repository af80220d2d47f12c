/*
 * Tests GodSDK's plugin loading, payment routing by pmode, account fallbacks, forwarding of
 * activity events and config parsing under Robolectric. Before each test the singleton is cleared
 * by reflection and the listeners are registered again. The listeners record each callback as a
 * string in events, and tests compare that list after idling the main looper, where most callbacks
 * are posted. CODES is the iterator handed to initSDK. Being static, its counter is never reset,
 * so the numbers it hands out in one test are used up for the tests after it.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GodSDKTest {

    private Activity activity;
    /**
     * Callback strings in arrival order; assertions compare the whole list, so order and count
     * both matter.
     */
    private final List<String> events = new ArrayList<>();

    private final SDKListener sdkListener = new SDKListener() {
        public void onInitFailed(CallbackStatus s) { events.add("initFailed " + s.getMainStatus() + "/" + s.getSubStatus()); }
        public void onInitSuccess(CallbackStatus s) { events.add("initSuccess"); }
        public void onQuitCancel(CallbackStatus s) { events.add("quitCancel"); }
        public void onQuitSuccess(CallbackStatus s) { events.add("quitSuccess"); }
    };

    private final IAPListener payListener = new IAPListener() {
        public void onPaySuccess(CallbackStatus s, String pmode) { events.add("paid " + pmode); }
        public void onPayFailed(CallbackStatus s, String pmode) {
            events.add("payFailed " + pmode + " " + s.getMainStatus() + "/" + s.getSubStatus());
        }
    };

    /**
     * hasNext holds while i is below 20100 and next pre-increments, so it yields 20001 through
     * 20100 and then reports none left.
     */
    private static final GodSDK.IGodSDKIterator<Integer> CODES = new GodSDK.IGodSDKIterator<Integer>() {
        private int i = 20000;
        public boolean hasNext() { return i < 20100; }
        public Integer next() { return ++i; }
    };

    @Before
    public void setUp() throws Exception {
        // a fresh GodSDK, as in a new process
        Field instance = GodSDK.class.getDeclaredField("instance");
        // setAccessible lets the test write the field whatever its declared access.
        instance.setAccessible(true);
        // Setting the static field to null makes getInstance build a new GodSDK.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GodSDK.getInstance().setDebugMode(true);
        GodSDK.getInstance().setSDKListener(sdkListener);
        GodSDKIAP.getInstance().setIAPListener(payListener);
    }

    private void idle() {
        // Runs the callbacks posted to the main looper, so events is complete before it is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the package's live meta-data bundle, so a test can change the version name before
     * initSDK reads it.
     */
    private Bundle metaData() throws Exception {
        return shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void initChecksTheVersionThenLoadsEachPluginOfTheFile() throws Exception {
        metaData().putString(GodSDK.LANVERIA_GODSDK_VERSION_NAME, "0.0.0.1");
        // With this version, initSDK returns false and the failure is reported only after idling.
        assertFalse(GodSDK.getInstance().initSDK(activity, CODES));
        idle();
        assertEquals(Arrays.asList("initFailed 100/101"), events);

        metaData().putString(GodSDK.LANVERIA_GODSDK_VERSION_NAME, "0.0.0.2beta");
        events.clear();
        assertTrue(GodSDK.getInstance().initSDK(activity, CODES));
        idle();
        // Mimopay reports its init; CheckOut's billing setup answers only its own helper
        assertEquals(Arrays.asList("initSuccess"), events);
        // The supported pmodes are the union of the modes of all loaded plugins.
        assertEquals(new HashSet<>(Arrays.asList("12", "205", "178", "116", "269")), GodSDKIAP.getInstance().getSupportingPmodes());
        assertEquals(3, GodSDK.getInstance().getPluginList().size());

        // no plugin asks for a quit dialog: quit calls none and answers nothing; release reaches all
        assertFalse(GodSDK.getInstance().isQuitRequired());
        GodSDK.getInstance().quit(activity);
        GodSDK.getInstance().release(activity);
        idle();
        assertEquals(Arrays.asList("initSuccess"), events);
    }

    @Test
    public void aPaymentReachesThePluginOfItsModeAndEndsUnpaid() {
        assertTrue(GodSDK.getInstance().initSDK(activity, CODES));
        idle();
        events.clear();

        GodSDKIAP.getInstance().requestPay(activity, "{\"pmode\":\"12\",\"productId\":\"gold\",\"orderId\":\"o1\"}");
        idle();
        // Google Play: no billing service on this device
        assertEquals(Arrays.asList("payFailed 12 20100/3"), events);

        events.clear();
        GodSDKIAP.getInstance().requestPay(activity, "{\"pmode\":\"178\",\"emailOrUserId\":\"u1\",\"productName\":\"gold\","
                + "\"transactionId\":\"t1\",\"currency\":\"IDR\",\"channel\":9}");
        idle();
        assertEquals(Arrays.asList("payFailed 178 20100/20100"), events);

        // a missing field fails Mimopay's own parameter check
        events.clear();
        GodSDKIAP.getInstance().requestPay(activity, "{\"pmode\":\"205\",\"emailOrUserId\":\"u1\"}");
        idle();
        assertEquals(Arrays.asList("payFailed 205 20100/20103"), events);
    }

    @Test
    public void anUnsupportedOrMissingModeFailsAtOnce() {
        assertTrue(GodSDK.getInstance().initSDK(activity, CODES));
        idle();
        events.clear();

        GodSDKIAP.getInstance().requestPay(activity, "{\"pmode\":\"999\"}");
        GodSDKIAP.getInstance().requestPay(activity, "{}");
        // Both fail without idle(), so these callbacks come on the calling thread; a missing pmode
        // is reported as "null".
        assertEquals(Arrays.asList("payFailed 999 20100/-3", "payFailed null 20100/-3"), events);
    }

    @Test
    public void activityEventsReachThePluginListeners() {
        assertTrue(GodSDK.getInstance().initSDK(activity, CODES));
        // Clears the log so only the events below are checked.
        ShadowLog.clear();

        // The result's request code is routed to the plugin listening for it.
        ActivityAgent.onActivityResult(activity, CheckOutSDK.REQUEST_CODE, Activity.RESULT_OK, null);
        ActivityAgent.onResume(activity);
        // Destroy reaches the plugin, which logs tearing down its helper.
        ActivityAgent.onDestroy(activity);

        String log = ShadowLog.getLogsForTag("GodSDK-GodSDK").toString();
        assertTrue(log, log.contains("onActivityResult(" + CheckOutSDK.REQUEST_CODE));
        // billing was never set up, so resuming sets it up again
        assertTrue(log, log.contains("CheckOutSDK initSDK second"));
        assertTrue(log, log.contains("Destroying helper."));
    }

    @Test
    public void accountRequestsWithoutAnAccountPluginReportTheirFailure() {
        assertTrue(GodSDK.getInstance().initSDK(activity, CODES));
        idle();
        events.clear();
        GodSDKAccount account = GodSDKAccount.getInstance();
        account.setAccountListener(new AccountListener() {
            public void onLoginSuccess(CallbackStatus s, String tag) { events.add("login " + tag); }
            public void onLoginFailed(CallbackStatus s, String tag) { events.add("loginFailed " + s.getMainStatus() + "/" + s.getSubStatus()); }
            public void onLogoutSuccess(CallbackStatus s, String tag) { events.add("logout " + tag); }
            public void onLogoutFailed(CallbackStatus s, String tag) { events.add("logoutFailed " + s.getMainStatus() + "/" + s.getSubStatus()); }
            public void onSwitchAccountFailed(CallbackStatus s, String tag) { events.add("switchFailed " + s.getMainStatus()); }
        });

        // Without an account plugin there are no tags, and the default tag, login state and user
        // id are all null.
        assertTrue(account.getSupportLoginTags().isEmpty());
        assertNull(account.getDefaultLoginTag());
        assertNull(account.isLogined(activity));
        assertNull(account.getUserId(activity, "guest"));
        account.requestLogin(activity);
        account.requestLogout(activity);
        account.requestSwitchAccount(activity);
        account.callSpecialMethod("guest", "share", new HashMap(),
                (status, result) -> events.add("callFailed " + status.getMainStatus() + "/" + status.getSubStatus()));
        idle();
        // A switch-account request is reported through onLoginFailed (third entry), and
        // onSwitchAccountFailed is never called.
        assertEquals(Arrays.asList("loginFailed 10100/-2", "logoutFailed 10300/-1", "loginFailed 10100/-2",
                "callFailed 30100/-2"), events);
    }

    @Test
    public void fortumoBillingStatusIsHandledOnTheMainThread() {
        ShadowLog.clear();
        // The explicit package keeps the broadcast inside this app. No initSDK is called before it
        // here.
        Intent status = new Intent("mp.info.PAYMENT_STATUS_CHANGED").setPackage(activity.getPackageName())
                .putExtra("billing_status", 2).putExtra("product_name", "gold");

        activity.sendBroadcast(status);
        idle();

        String log = ShadowLog.getLogsForTag("GodSDK-GodSDK").toString();
        // The extras are logged as JSON in the line tagged with result 1.
        assertTrue(log, log.contains("Fortumo billing result 1: {\"billing_status\":2"));
        assertTrue(log, log.contains("\"product_name\":\"gold\""));
    }

    @Test
    public void pluginTypeIsABitMask() throws Exception {
        assertTrue(GodSDK.getInstance().initSDK(activity, CODES));
        // A plugin counts under every type whose bit its type value sets, so the same three
        // plugins serve both IAP and SDK.
        assertEquals(3, GodSDK.getInstance().getPluginListByType(PluginType.IAP).size());
        assertEquals(3, GodSDK.getInstance().getPluginListByType(PluginType.SDK).size());
        assertTrue(GodSDK.getInstance().getPluginListByType(PluginType.ACCOUNT).isEmpty());
    }

    @Test
    public void theConfigParserReadsParamsAndRejectsAMalformedFile() throws Exception {
        List<GodSDKConfigParser.Plugin> plugins = GodSDKConfigParser.parse(new ByteArrayInputStream(
                "<plugins><plugin className=\"a.B\" pluginType=\"6\"><param name=\"k\" value=\"v\"/></plugin></plugins>"
                        .getBytes("UTF-8")), "UTF-8");
        assertEquals(1, plugins.size());
        assertEquals("a.B", plugins.get(0).getClassName());
        // pluginType is kept as the raw string "6".
        assertEquals("6", plugins.get(0).getPluginType());
        assertEquals("v", plugins.get(0).getParams().get("k"));

        try {
            // The truncated document throws from parse. The AssertionError is not caught below, so
            // it fails the test only if parse returns.
            GodSDKConfigParser.parse(new ByteArrayInputStream("<plugins><plugin".getBytes("UTF-8")), "UTF-8");
            throw new AssertionError("a malformed file must throw");
        } catch (org.xmlpull.v1.XmlPullParserException expected) {
        }
    }
}
