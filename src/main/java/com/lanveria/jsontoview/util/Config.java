/*
 * Builds request URLs for an activities service by joining the base address, the app id, an
 * activity id and two query fragments taken from lanveriaData. The static fields are initialised
 * once, when the class loads: context is copied from DynamicView.context at that moment and the
 * API objects are fetched with it, so DynamicView.context must be set before Config is first used.
 * act_id is shared state: getAct_conf_url sets it, and getActUrl, the two web view builders and
 * get_submit read it.
 */
package com.lanveria.jsontoview.util;

import android.content.Context;

import com.lanveria.jsontoview.tool.DynamicView;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Config {
	public static final int LIST_DATA = 1;
	private static final String TAG = "Config";

	public static Context context = DynamicView.context;
	
	public static Map<String, String> data = new HashMap<String, String>();
	
	public static String act_id = "";
	
	public static LanveriaAPI lanveriaAPI = LanveriaAPI.getInstance(context);

	public static LanveriaAPI.LanveriaData lanveriaData = lanveriaAPI.getLanveriaData(context);
	
	/**
	 * Appended only to the configuration URL, after the "p=data" parameter.
	 */
	public static String conf = "&extra[keys]=conf|data_interface|rewardlistAll";

	public static String getRecord = "|rewardlistAll";
	
	public static String getActUrl(){
		// isNewUrl answers true for an id missing from the last activity list, so unknown ids get
		// the "#act/" form.
		if (NetWorkUtil.isNewUrl(act_id)) {
			return getAct_id_WebView_new();
		} else {
			return getAct_id_WebView();
		}
	}
	
	//配置文件
	public static String getAct_conf_url(String act_id){
		// This is the only shown place that sets act_id, so it must run before the other builders
		// that read it.
		Config.act_id = act_id;
		StringBuffer url = new StringBuffer();
		url.append(StaticParameter.current_url);
		url.append("?m=activities&act_id=" + act_id + "&appid="
				+ StaticParameter.appid
				+ "&");
		url.append(lanveriaData.getAPIUrl());
		url.append(lanveriaData.getSerializeUrl());
		url.append("&p=data");
		url.append(conf);
		return url.toString();
	}
	
	public static String getAct_id_WebView() {
		StringBuffer act_url = new StringBuffer();
		act_url.append(StaticParameter.current_url);
		act_url.append("?m=activities&p=show&act_id="+act_id+"&appid="+StaticParameter.appid+"&");
		act_url.append(lanveriaData.getAPIUrl());
		act_url.append(lanveriaData.getSerializeUrl());
		return act_url.toString();
	}

	public static String getAct_id_WebView_new() {
		final StringBuffer act_url = new StringBuffer();
		act_url.append(StaticParameter.current_url);
		act_url.append("?m=activities&p=index&appid="+StaticParameter.appid+"&");
		act_url.append(lanveriaData.getAPIUrl());
		act_url.append(lanveriaData.getSerializeUrl());
		// Everything after "#" is a fragment and is not sent to the server; for id 42 the URL ends
		// in "&#act/42".
		act_url.append("&#act/"+act_id);
		return act_url.toString();
	}

	public static String getAct_list_url() {
		StringBuffer url = new StringBuffer();
		url.append(StaticParameter.current_url);
		url.append("?m=activities&p=sdkonline&appid=" + StaticParameter.appid
				+ "&");
		url.append(lanveriaData.getAPIUrl());
		url.append(lanveriaData.getSerializeUrl());
		L.d(TAG, "查看服务器地址为:"+StaticParameter.current_url);
		L.d(TAG, "拼接活动中心地址:"+url.toString());
		return url.toString();
	}

	public static String getHomeUrl() {
		final StringBuffer act_url = new StringBuffer();
		act_url.append(StaticParameter.current_url);
		act_url.append("?m=activities&p=index&appid="+StaticParameter.appid+"&");
		act_url.append(lanveriaData.getAPIUrl());
		act_url.append(lanveriaData.getSerializeUrl());
		// The same index page as the new activity form, with the fragment "#index" in place of
		// "#act/<id>".
		act_url.append("&#index");
		return act_url.toString();
	}

	//获取用户个人信息接口
	public static String getUserInfo_url(String actId) {
		StringBuffer url = new StringBuffer();
		url.append(StaticParameter.current_url);
		// Uses its argument, not the shared act_id, and leaves act_id unchanged.
		url.append("?m=activities&p=getUserInfo&act_id=" + actId);
		url.append("&appid=" + StaticParameter.appid + "&");
		url.append(lanveriaData.getAPIUrl());
		url.append(lanveriaData.getSerializeUrl());
		return url.toString();
	}
	/**
	 * 与服务器连接的地址
	 */
	public static String get_submit(String objectName, Map<String, String> param) {
		StringBuffer url = new StringBuffer();
		url.append(StaticParameter.current_url);
		url.append("?m=activities&act_id=" + act_id
				+ "&appid=" + StaticParameter.appid + "&");
		url.append(lanveriaData.getAPIUrl());
		url.append(lanveriaData.getSerializeUrl());
		url.append("&p=" + objectName);
		// Each entry is appended as &key=value in the map's iteration order, and only the value is
		// URL-encoded, so {"n":"a b"} adds "&n=a+b".
		if (param != null && !param.isEmpty()) {
			String key;
			String value;
			for (Map.Entry<String, String> entry : param.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();
				try {
					url.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return url.toString();
	}
}
