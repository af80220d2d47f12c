/*
 * Sends shares from activity pages: QQ, WeChat and Facebook shares become one JSON message each
 * for the game through Constants.callLua, while a message share starts the device's SMS app.
 */
package com.lanveria.jsontoview.client;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares of the activity pages. QQ, WeChat and Facebook shares go to the game as
 * {"target": "shareToQQ" | "shareToWX" | "shareToFB", ...}; a message share opens the SMS app.
 */
public class Android_Client {

	/**
	 * Reads the varargs in pairs, key then value: shareToWX("a", "t", "i", "u") sends
	 * {"target":"shareToWX","way":"a","title":"t","image":"i","url":"u"}. An odd count would read
	 * past the end of the array.
	 */
	private void toGame(String target, String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			json.put("target", target);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Constants.callLua(json.toString());
	}

	public void shareToQQ(String type, String title, String summary, String url, String image) {
		toGame("shareToQQ", "type", type, "title", title, "summary", summary, "url", url, "image", image);
	}

	public void shareToWX(String way, String title, String image, String url) {
		toGame("shareToWX", "way", way, "title", title, "image", image, "url", url);
	}

	public void shareToFB(String title, String contentDes, String contentUrl, String imageUrl) {
		toGame("shareToFB", "title", title, "contentDes", contentDes, "contentUrl", contentUrl, "imageUrl", imageUrl);
	}

	public void shareToMessage(String message) {
		// An "smsto:" address with no number lets the user choose the recipient; sms_body fills in
		// the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message);
		// Relies on BaseOnClickListener's static context having been set before this is called.
		BaseOnClickListener.context.startActivity(intent);
	}
}
