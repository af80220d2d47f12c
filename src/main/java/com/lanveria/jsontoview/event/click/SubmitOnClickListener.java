/*
 * Handles a submit click configured by a JSON param. It builds a request URL, checks the verify
 * rules and can close the current dialog first. With a dialog and earlier page data, it shows that
 * dialog at once while fetching the request on the thread pool. The handler joins the fetched data
 * to the dialog's ViewUtil, which may arrive in either order. Otherwise it opens the dialog
 * through showNormalDialog or only sends the request.
 */
package com.lanveria.jsontoview.event.click;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.event.base.BaseOnClickListener;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.holder.DialogViewHolder;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.tool.ViewUtil;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.solmelor.data.StaticParameter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据配置来复写这里的onClick监听
 */
public class SubmitOnClickListener extends BaseOnClickListener {
	private static final String TAG = "SubmitOnClickListener" ;

	@Override
	public void Click(View view) {
		if(param == null || param.trim().equalsIgnoreCase("")){
			return ;
		}
		try {
			JSONObject jsonObject = new JSONObject(param);
			// optBoolean and optString give false and an empty string for missing keys, so the
			// emptiness tests below decide each branch.
			boolean lastData = jsonObject.optBoolean("lastData");
			JSONArray array = jsonObject.optJSONArray("tags");
			String url = jsonObject.optString("url");
			String dialog = jsonObject.optString("dialog");
			boolean close = jsonObject.optBoolean("close");
			JSONArray verifyArray = jsonObject.optJSONArray("verify");
			view = view.getRootView();
			if(view != null){
				String submitUrl = null ;
				String oldData = null ;
				if(lastData){//上一页传来的值
					oldData = getCurrentData();
				}
				if(url != null && !"".equalsIgnoreCase(url)){
					// The URL is built before verification, from url plus the map getMapData makes
					// of the tags array.
					submitUrl = Config.get_submit(url, getMapData(array));
				}
				// Failed verification stops here, before any dialog is closed or request sent.
				if(!verify(verifyArray)){
					return ;
				}
				if(close){
					closeDialog();
				}
				//显示对话框
				if(dialog != null && !"".equalsIgnoreCase(dialog)){
					// Only with earlier page data is the dialog prefilled and refreshed; otherwise
					// showNormalDialog gets the request URL.
					if(oldData != null && !"".equalsIgnoreCase(oldData)){
						//显示页面,获取数据后更新页面数据
						new ViewUtil().createView_Data(context, dialog , oldData, DialogViewHolder.class , new ViewUtil.LoadViewOnListener() {
							@Override
							public void loadSuccess(final ViewUtil viewUtil, final View rootView , HashMap<String, View> viewMap) {
								new LanveriaDialog(context, rootView,viewMap).show();
								// Passes the ViewUtil to handler so it can take the getServiceData
								// response, which may have come first.
								Message message = handler.obtainMessage();
								message.what = VIEWUTIL;
								message.obj = viewUtil ;
								handler.sendMessage(message);
							}
							@Override
							public void loadFailure(String info) {
								if(info!=null && !TextUtils.isEmpty(info)){
									Message message = StaticParameter.handler.obtainMessage() ;
									message.what = 3 ;
									message.obj = info ;
									StaticParameter.handler.sendMessage(message) ;
								}
							}
						});
						//获取后台传来的数据
						getServiceData(submitUrl) ;
					}else{
						showNormalDialog(dialog,submitUrl,callBack) ;
					}
				}else{
					//获取后台数据的网络请求
					getServiceData(submitUrl) ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i(TAG, "param错误");
		}
	}
	public final static int NEW_DATA = 1 ; 
	//json与viewutil匹配
	public final static int VIEWUTIL = 2 ; 
	public Handler handler = new Handler(){
		String data = null ;
		ViewUtil viewUtil = null ;
		@Override
		public void handleMessage(Message msg) {
			// Each message stores its half. The fields are never cleared, so once both are set,
			// every later message reapplies the newest data to the newest ViewUtil.
			switch (msg.what) {
			case NEW_DATA:
				data = msg.obj.toString() ;
				break;
			case VIEWUTIL:
				viewUtil = (ViewUtil)msg.obj ;
				break ;
			}
			if(data != null && viewUtil != null){
				viewUtil.setStaticData(data);
			}
			super.handleMessage(msg);
		}
	} ;

	/**
	 * 获取后台数据
	 */
	public void getServiceData(String url){

		// On failure no message is posted, so the page keeps what it already shows.
		Runnable runnable = new NetWrokRunnable(url, new NetworkCallBack() {
			@Override
			public void loadJsonDataSuccess(String data) {
				Message message = handler.obtainMessage() ;
				message.what = NEW_DATA ;
				message.obj = data ;
				handler.sendMessage(message) ;
			}
			@Override
			public void loadJsonDataFailure() {}
		});
		ThreadPoolFactory.getThreadPool().execute(runnable) ;
	}
	
	@Override
	public void setParam(String param) {
		this.param = param ;
	}
}
