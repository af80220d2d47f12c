package com.lanveria.jsontoview.entity;

import org.json.JSONObject;

/**
 * A WeChat share, from {"way", "title", "image", "url"}.
 */
public class WXEntity {
	public String way;
	public String title;
	public String image;
	public String url;

	public WXEntity(String json) {
		// Same parsing as QQEntity: bad JSON leaves every field "".
		JSONObject o = QQEntity.parse(json);
		way = o.optString("way");
		title = o.optString("title");
		image = o.optString("image");
		url = o.optString("url");
	}
}
