/*
 * Reads a QQ share's fields from JSON, with absent keys becoming empty strings; its parse method
 * is also used by the Facebook and WeChat entities.
 */
package com.lanveria.jsontoview.entity;

import org.json.JSONObject;

/**
 * A QQ share, from {"type", "title", "summary", "url", "image"}.
 */
public class QQEntity {
	public String type;
	public String title;
	public String summary;
	public String url;
	public String image_json;

	public QQEntity(String json) {
		JSONObject o = parse(json);
		type = o.optString("type");
		title = o.optString("title");
		summary = o.optString("summary");
		url = o.optString("url");
		image_json = o.optString("image");
	}

	/**
	 * Malformed JSON gives an empty object, so every field read from it is empty instead of
	 * throwing.
	 */
	static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
