/*
 * Holds deep-link data from a push notification or a Facebook app-invite intent until the game
 * asks for it, then forwards it once. receiveGcmIntent and receiveFbInviteIntent only store values
 * in the singleton's fields. checkGcmJump and checkFbJump send what is stored to Lua or to
 * Facebook and then clear it, so a later check sends nothing until a new intent arrives.
 */
package com.lanveria.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.R;
import com.lanveria.facebook.Facebook;
import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.PublicEvent;

import java.net.URL;
import java.net.URLDecoder;

public class GcmPushController {

	private static GcmPushController gcmPushController;
	
	private String extra;
	
	private String ruleId;
	
	private String[] requestIds;
	
	
	public static GcmPushController getInstance(){
		if(gcmPushController == null){
			gcmPushController = new GcmPushController();
		}
		return gcmPushController;
	}
	
	public void receiveFbInviteIntent(Intent intent,Boolean check){
		if(intent!=null){
			String action = intent.getAction();
			// Only intents whose action is this prefix plus the app id from resources count as
			// invites; any other intent leaves requestIds untouched.
			String fbinvite = "com.facebook.application."+AppActivity.mActivity.getResources().getString(R.string.fb_app_id);
			if(fbinvite.equals(action)){
				try{
					String url = URLDecoder.decode(intent.getDataString(), "utf-8");
					if(url != null && !url.equals("")){
						URL inviteUrl  = new URL(url);
						// A URL with no query makes getQuery return null, and the exception that
						// follows is caught below, leaving requestIds as it was.
						String[] query = inviteUrl.getQuery().split("&");
						String[] requestId = null;
						for (int i = 0; i < query.length; i++) {
							if(query[i].contains("request_ids")){
								requestId = query[i].split("=");
								break;
							}
						}
						String[] inviteIds = null;
						if(requestId != null){
							// For example ...?request_ids=11,22&ref=x gives {"11","22"}; only the
							// first parameter whose text contains request_ids is used.
							inviteIds = requestId[1].split(",");
						}
						if(inviteIds != null){
							requestIds = inviteIds;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				if(check){
					checkFbJump();
				}
			}
		}
	}
	
	public void receiveGcmIntent(Intent intent){
		if(intent!=null){
			Bundle data = intent.getBundleExtra("gcm_info");
			if(data != null){
				// Values are only stored here; checkGcmJump sends them.
				ruleId = data.getString("ruleId");
			    extra = data.getString("extra");
			}
		}
	}
	
	public void checkGcmJump(){
		if(ruleId != null || extra !=null){
			ruleId = ruleId ==null?"":ruleId;
			extra = extra ==null?"":extra;
			// Missing parts become empty, so ruleId 7 with no extra is sent as 7@.
			String resl = ruleId+"@"+extra;
			Log.d("gcm","gcm android :"+resl);
			PublicEvent.getInstance().callLuaEvent("gcmJumpAction", resl);
			// Cleared after sending so the same push is not acted on twice.
			ruleId = null;
			extra = null;
		}
	}
	
	public void checkFbJump(){
		if(requestIds != null){
			Facebook.getInstance().getAllRequestsForFbInvite(requestIds);
			requestIds = null;
		}
	}
}
