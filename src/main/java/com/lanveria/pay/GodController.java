/*
 * Bridges the GodSDK in-app payment library to the Lua side of the app. initGodSdk must run first.
 * It registers the shared IAPListener, turns on debug mode, passes the SDK the status codes 20001
 * to 20100, and sets isGodSupport only when initialisation succeeds and at least one payment mode
 * is reported. godPay then forwards a JSON request to the SDK on the UI thread. Results return
 * through the listener: failures go to the GodPay Lua event, a toast and analytics, while
 * successes for mode 12 send purchase data to a separate Lua event. releaseGod hands cleanup back
 * to the SDK.
 */
package com.lanveria.pay;

import android.widget.Toast;

import com.lanveria.analytics.AdAnalyticsController;
import com.lanveria.analytics.UmengAnalyticsController;
import com.lanveria.cashtree.CashTreeManager;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;
import com.garnevio.cashtree.sdk.Events;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GodController {
    private static GodController helper;

    /**
     * Built once in the constructor; godPay also calls it directly when the request JSON cannot
     * supply pmode.
     */
    protected IAPListener listener;
    /**
     * Stays false until initGodSdk succeeds with a non-empty set of payment modes; while false,
     * godPay refuses every request.
     */
    private boolean isGodSupport;
    /**
     * Lua event name used both for rejected requests and for payment failures.
     */
    private static final String GOD_PAY = "GodPay";

    public static GodController getInstance() {
        if (helper == null) {
            helper = new GodController();
        }
        return helper;
    }

    public GodController() {
        listener = new IAPListener() {
            @Override
            public void onPayFailed(CallbackStatus status, String pmode) {
                // A null pmode, as godPay passes on a parse error, is replaced by a placeholder,
                // so the later null check only filters on status.
                if (pmode == null) {
                    pmode = "未知";
                }
                if (AppActivity.mActivity.getApplication().getPackageName()
                        .equals("com.lanveria.ctsicbo")) {
                    CashTreeManager.TrackEvent(Events.PurchaseFailed);
                }
                // Lua receives "pmode,status" text, with the status part produced by the status
                // object's toString, and flag 0.
                PublicEvent.getInstance().callLuaEvent(
                        GOD_PAY,
                        String.format("%s,%s", pmode, status), 0);

                GodSDK.getInstance().getDebugger()
                        .i("godpay  支付失败 pmode = " + pmode + status);
                // Mode 12 gets a toast suggesting the store app may be missing; every other mode
                // gets a generic failed-or-canceled message.
                if ("12".equals(pmode)) {
                    Toast.makeText(AppActivity.mActivity,
                            "payment failed ,may not installed google play",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AppActivity.mActivity, "payment failed or canceled",
                            Toast.LENGTH_SHORT).show();
                }

                if (pmode != null && status != null) {
                    // For mode 205, a message containing UserCanceled rewrites both main and sub
                    // status to 20101 before reporting, so analytics files such cancellations
                    // under that one code.
                    if ("205".equals(pmode)
                            && status.getMsg() != null
                            && status.getMsg().contains("UserCanceled")) {
                        status.setMainStatus(20101);
                        status.setSubStatus(20101);
                    }

                    // The same map (main status, sub status, and the message or an empty string)
                    // goes to the event named pmode plus "_pay_failed", e.g. 205_pay_failed, and
                    // to the ad analytics cancel report.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("MainStatus",
                            String.valueOf(status.getMainStatus()));
                    map.put("SubStatus", String.valueOf(status.getSubStatus()));
                    map.put("ErrorMsg",
                            status.getMsg() == null ? "" : status.getMsg());
                    // 报告支付失败
                    UmengAnalyticsController.getInstance().reportEvent(
                            pmode + "_pay_failed", map);
                    // The cast holds because the map was created as a HashMap just above.
                    AdAnalyticsController.getInstance().purchaseCancle((HashMap<String, String>) map);
                }
            }

            @Override
            public void onPaySuccess(CallbackStatus status, String pmode) {
                GodSDK.getInstance().getDebugger()
                        .i("godpay 支付成功 pmode = " + pmode + status);

                // Only mode 12 is handled on success: the OriginalJson and Signature extras are
                // joined as "json@signature" and sent to googlePayResult with flag 1; other modes
                // only get the debug log.
                if ("12".equals(pmode)) {
                    Map<String, Object> extras = status.getExtras();
                    String originalJson = (String) extras.get("OriginalJson");
                    String signature = (String) extras.get("Signature");
                    PublicEvent.getInstance().callLuaEvent(
                            "googlePayResult",
                            String.format("%s@%s", originalJson, signature), 1);
                }
            }
        };
    }

    /**
     * @Description:调用GodSDK支付
     * @param param:固定格式的json字符串
     */
    public void godPay(final String param) {
        // Rejects null or empty input, or any call before a successful initGodSdk, with a failure
        // event to Lua and no SDK call.
        if (param == null || param.isEmpty()|| isGodSupport == false) {
            PublicEvent.getInstance().callLuaEvent(GOD_PAY,
                    "数据为空或者god初始化失败", 0);
            return;
        }

        AppActivity.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsons = new JSONObject(param);
                    // getString throws when pmode is missing, and so does the constructor on
                    // malformed JSON; both reach the catch block. The whole param string is passed
                    // to the SDK.
                    String pmode = jsons.getString("pmode");
                    // The start event is pmode plus "_pay_start", e.g. 12_pay_start, with no extra
                    // attributes.
                    UmengAnalyticsController.getInstance().reportEvent(
                            pmode + "_pay_start", null);
                    GodSDKIAP.getInstance().requestPay(AppActivity.mActivity,
                            param);

                } catch (JSONException e) {
                    // The parse failure goes through the same listener path as an SDK failure,
                    // with main status 20100, sub status -2 and a null pmode.
                    CallbackStatus status = CallbackStatus.obtain();
                    status.setMainStatus(20100);
                    status.setSubStatus(-2);
                    status.setMsg("支付参数异常，没有pmode字段");
                    listener.onPayFailed(status, null);
                }
            }
        });

    }

    /**
     * @Description:初始化GodSDK
     */
    public void initGodSdk() {
        GodSDKIAP.getInstance().setIAPListener(listener);
        GodSDKIAP.getInstance().setDebugMode(true);
        GodSDK.getInstance().setDebugMode(true);
        // The iterator yields 20001 through 20100, because i starts at 20000 and is incremented
        // before it is returned, so hasNext stops after 100 values.
        boolean isSuccess = GodSDK.getInstance().initSDK(
                AppActivity.mActivity,
                new GodSDK.IGodSDKIterator<Integer>() {
                    private int i = 20000;
                    private final int end = 20100;
                    @Override
                    public boolean hasNext() {
                        return i < end;
                    }
                    @Override
                    public Integer next() {
                        i++;
                        return i;
                    }
                });
        // Support requires both a successful init and a non-null, non-empty set of payment modes.
        if (isSuccess) {
            Set<String> supportingPmodes = GodSDKIAP.getInstance()
                    .getSupportingPmodes();
            isGodSupport = !(supportingPmodes == null || supportingPmodes
                    .isEmpty());
        } else {
            isGodSupport = false;
        }
    }

    /**
     * @Description:释放GodSDK
     */
    public void releaseGod() {
        GodSDK.getInstance().release(AppActivity.mActivity);
    }

}
