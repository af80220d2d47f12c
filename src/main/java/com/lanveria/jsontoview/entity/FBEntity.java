/*
 * Reads a Facebook share through QQEntity.parse, so malformed JSON gives empty fields instead of
 * an error; "imageUrl" is stored in ImageUrl.
 */
package com.lanveria.jsontoview.entity;

import org.json.JSONObject;

/**
 * A Facebook share, from {"title", "contentDes", "contentUrl", "imageUrl"}.
 */
public class FBEntity {
	public String title;
	public String contentDes;
	public String contentUrl;
	public String ImageUrl;

	public FBEntity(String json) {
		JSONObject o = QQEntity.parse(json);
		title = o.optString("title");
		contentDes = o.optString("contentDes");
		contentUrl = o.optString("contentUrl");
		ImageUrl = o.optString("imageUrl");
	}
}
