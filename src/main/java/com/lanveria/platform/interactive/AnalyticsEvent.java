/*
 * Turns analytics requests from the Lua side into calls on the ad and event analytics controllers.
 * Each entry point receives a key, looks up its JSON payload through PublicEvent.getParam and
 * parses it; a JSON parse failure is printed and nothing is reported. reportAdAnalytics dispatches
 * on a numeric type from 1 to 10 to one ad analytics method. reportEvent and reportRegistEvent
 * build a small string map and send it to the event analytics controller on the UI thread.
 * reportRegistEvent also keeps a first-play flag in shared preferences.
 */
package com.lanveria.platform.interactive;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lanveria.analytics.AdAnalyticsController;
import com.lanveria.analytics.UmengAnalyticsController;
import com.lanveria.made.AppActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:分析相关事件
 */
public class AnalyticsEvent {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AnalyticsEvent mEvent;

    public static AnalyticsEvent getInstance() {
        if (mEvent == null) {
            mEvent = new AnalyticsEvent();
        }
        return mEvent;
    }

    /**
     * @Description:上报广告分析的数据
     * @param param
     */
    public void reportAdAnalytics(String param) {
        String data = PublicEvent.getInstance().getParam(param);
        // 要传递的数据集合
        HashMap adMap = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // 获取当前上报的类型
            int type = jsonObject.optInt("type");
            // Types 1, 4 and 10 add extra fields to uid; the other listed types send uid alone,
            // and any unlisted value sends nothing.
            switch (type) {
            case 1:
                adMap.put("udid",
                        jsonObject.optString("udid"));
                // A missing or non-numeric uid becomes 0, and the report is still sent.
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().registerAnalytics(adMap);
                break;
            case 2:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().loginAnalytics(adMap);
                break;
            case 3:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().playAnalytics(adMap);
                break;
            case 4:
                // amount and unit are read as strings and renamed to pay_money and currencyCode
                // for the ad controller.
                adMap.put("pay_money",
                        jsonObject.optString("amount"));
                adMap.put("currencyCode",
                        jsonObject.optString("unit"));
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().payAnalytics(adMap);
                break;
            case 5:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().reCallAnalytics(adMap);
                break;
            case 6:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().logOutAnalytics(adMap);
                break;
            case 7:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().fbInviteAnalytics(adMap);
                break;
            case 8:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance().fbShareAnalytics(adMap);
                break;
            case 9:
                adMap.put("uid", jsonObject.optInt("uid"));
                AdAnalyticsController.getInstance()
                        .completeRegistrationAnalytics(adMap);
                break;
            case 10:
                adMap.put("uid", jsonObject.optInt("uid"));
                // eventName is sent under the key custom, with an empty string when absent.
                adMap.put("custom",
                        jsonObject.optString("eventName"));
                AdAnalyticsController.getInstance()
                        .playGameCountAnalytics(adMap);
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:错误上报
     * @param errorString
     */
    public void reportError(final String errorString) {
        // The report is posted to the UI thread, so this returns before the analytics call runs.
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengAnalyticsController.getInstance().reportError(errorString);
            }
        });
    }

    /**
     * @Description:统计分析相关事件
     * @param param
     */
    public void reportEvent(String param) {
        final String datas = PublicEvent.getInstance()
                .getParam(param);
        try {
            JSONObject jsonObject = new JSONObject(datas);
            // An absent event_name gives an empty event id rather than an exception.
            final String eventId = jsonObject.optString("event_name");
            String type = jsonObject.optString("type");
            String level = jsonObject.optString("level");
            final Map<String, String> map = new HashMap<String, String>();
            // type and level are added only when non-empty, so a payload with neither sends an
            // empty map.
            if (type != null && !type.isEmpty()) {
                map.put("type", type);
            }
            if (level != null && !level.isEmpty()) {
                map.put("level", level);
            }

            // Parsing runs on the caller's thread and only the report is posted to the UI thread,
            // which is why eventId and map are final.
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengAnalyticsController.getInstance().reportEvent(eventId,
                            map);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description:注册报告事件，用于区分是否第一次玩游戏
     * @param param
     */
    public void reportRegistEvent(String param) {
        final String datas = PublicEvent.getInstance()
                .getParam(param);
        try {
            JSONObject jsonObject = new JSONObject(datas);
            final String eventId = jsonObject.optString("event_name"); // 注册
            String eventType = jsonObject.optString("type"); // 类型
            SharedPreferences preferences = AppActivity.mActivity
                    .getSharedPreferences("game", Activity.MODE_PRIVATE);
            String start = "";
            // The first call tags the event _hasNotPlay and sets the flag; every later call tags
            // it _hasPlay. For example, type "reg" becomes "reg_hasNotPlay", then "reg_hasPlay".
            if (preferences.getInt("isPlayBefore", 0) == 1) {
                start = "_hasPlay";
            } else {
                start = "_hasNotPlay";
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("isPlayBefore", 1);
                // commit writes synchronously, so the flag is stored before the event is reported.
                editor.commit();
            }
            final Map<String, String> event_param = new HashMap<String, String>();
            // The flag is updated even when type is empty; in that case the event goes out with no
            // type entry at all.
            if (eventType != null && !eventType.isEmpty()) {
                event_param.put("type", eventType + start);
            }
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengAnalyticsController.getInstance().reportEvent(eventId,
                            event_param);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
