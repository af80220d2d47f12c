/*
 * Forwards game events to the Cashtree SDK and logs each one. Custom events arrive as JSON strings
 * and are unpacked into the SDK's two- or three-argument TrackCustomEvent calls.
 */
package com.lanveria.cashtree;

import android.util.Log;

import com.garnevio.cashtree.sdk.CashtreeGameCenter;
import com.garnevio.cashtree.sdk.Events;
import com.garnevio.cashtree.sdk.GameResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CashTreeManager {

    public static final String CUSTOM_EVENT_KEY = "cashTreeReportCustomEvent";
    public static final String CUSTOM_EVENT_SIGN_UP = "Signup";//注册
    public static final String CUSTOM_EVENT_DAILY_LOGIN = "DailyLogin";//每日登录登录奖励
    public static final String CUSTOM_EVENT_FB_INVITED = "FBInvited";//FB邀请

    public static final String PARTNER_KEY = "YOUR_PARTNER_KEY";
    public static final String PARTNER_SECRET = "YOUR_PARTNER_SECRET";

    /**
     * Signup sends its type, DailyLogin its day and FBInvited its inviteNum, while any other event
     * name sends money and base; e.g. {"event":"DailyLogin","day":"3"} becomes
     * TrackCustomEvent("DailyLogin", "3"). Bad JSON or a missing field is only printed, and
     * nothing is tracked.
     */
    public static void TrackCustonEvent (String data) {
        Log.i ("ZHD" , "TrackCustonEvent: " + data);
        try {
            JSONObject object = new JSONObject (data);
            String event = object.getString ("event");
            if(event.equals (CUSTOM_EVENT_SIGN_UP)){
                CashtreeGameCenter.TrackCustomEvent (event, object.getString ("type"));
            }else if(event.equals (CUSTOM_EVENT_DAILY_LOGIN)){
                CashtreeGameCenter.TrackCustomEvent (event, object.getString ("day"));
            }else if(event.equals (CUSTOM_EVENT_FB_INVITED)){
                CashtreeGameCenter.TrackCustomEvent (event, object.getString ("inviteNum"));
            }else {
                CashtreeGameCenter.TrackCustomEvent (event, object.getString ("money") , object.getString ("base"));
            }
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }

    /**
     * TrackEvent and TrackGameResult pass their argument straight to the SDK after logging it.
     */
    public static void TrackEvent (Events events) {
        Log.i ("ZHD" , "TrackEvent: " + events);
        CashtreeGameCenter.TrackEvent (events);
    }

    public static void TrackGameResult (GameResult result) {
        Log.i ("ZHD" , "TrackGameResult: " + result);
        CashtreeGameCenter.GameResult (result);
    }

}
