/*
 * Opens a full-screen view from a param of the form viewName|dataUrl. The URL becomes a request
 * address through Config.get_submit, and both go to showFullDialog with callBack.
 */
package com.lanveria.jsontoview.event.click;

import android.view.View;

import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;

public class NewViewOnClickListener extends BaseOnClickListener{
	private static final String TAG = "NewViewOnClickListener" ;
	private String jsonViewName ;
	private String jsonDataUrl ;

	@Override
	public void Click(View view) {
		if(param == null || param.trim().equalsIgnoreCase("")){
			return ;
		}
		// Without a '|', strs[1] throws; the exception is printed and jsonDataUrl keeps its
		// previous value, which is null on the first click.
		String[] strs = param.split("\\|");
		try {
			jsonViewName = strs[0];		//jsonViewName
			jsonDataUrl = strs[1];		//jsonDataUrl
			L.i(TAG, "切换页面 onClick-------"+jsonViewName+":"+jsonDataUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		jsonDataUrl = Config.get_submit(jsonDataUrl, null);
		showFullDialog(jsonViewName,jsonDataUrl,callBack) ;
	}

	@Override
	public void setParam(String param) {
		this.param = param ;
	}
}
