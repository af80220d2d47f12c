/*
 * Builds a deterministic signature by sorting keys, joining the pairs and hashing. Both public
 * forms end in the same private sign method.
 */
package com.lanveria.godsdk.core.utils;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Signature of an order's parameters: the MD5 (lower-case hex) of "k1=v1&k2=v2..." in key
 * order, followed by the app key when there is one.
 */
public class SignUtils {

	public static String getSign(Map<String, String> params) {
		// Same as the JSON form with no app key, so nothing is appended after the pairs.
		return sign(params, "");
	}

	public static String getSign(JSONObject params, String appkey) {
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			String key = it.next();
			// Each JSON value becomes its toString text, so a nested object signs as its JSON text
			// and a JSON null signs as "null".
			map.put(key, params.opt(key).toString());
		}
		return sign(map, appkey);
	}

	private static String sign(Map<String, String> params, String appkey) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order is case-sensitive, so "B" sorts before "a".
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null map value is written as "null", and neither keys nor values are escaped.
			sb.append(key).append('=').append(params.get(key));
		}
		// For example, {b=2, a=1} with app key "k" hashes "a=1&b=2k".
		sb.append(appkey == null ? "" : appkey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Reachable only if MD5 or UTF-8 is unavailable. The exception is wrapped as
			// unchecked, so callers need no try.
			throw new IllegalStateException(e);
		}
	}
}
