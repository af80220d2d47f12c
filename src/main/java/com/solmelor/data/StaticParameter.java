/*
 * Holds the process-wide settings, request addresses, user-facing strings and UI state of an
 * activity center as public static fields, plus static helpers that read and write them.
 * CutService rebuilds the request addresses from service_cut, url and appid; getData and
 * getDataForComplete call it, ask Config for the list address, and run a NetWrokRunnable on the
 * shared thread pool. getDataList turns the server's activity list into maps stored in
 * huodong_listdata, while checkHuodongCount compares the server's activity ids with ids saved in a
 * file cache and reports none, existing or new through a callback and huodong_count_flag. The
 * Auto*Check methods probe endpoints on new threads, can refresh huodongUrl or huodongCountUrl
 * from a fallback response, and report through callbacks. Several helpers read _context, so
 * callers set it before using them.
 */
package com.solmelor.data;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanveria.jsontoview.cache.disck.FileCache;
import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.util.Config;
import com.lanveria.jsontoview.window.LanveriaDialog;
import com.lanveria.jsontoview.window.FullDialog;
import com.solmelor.base.LanveriaCallBack;
import com.solmelor.base.CloseCallBack;
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticParameter {

	public static String sdkversion ="2.0";
	public static String verision;
	public static String usertype;
	public static String sitemid;
	public static String deviceno;
	public static String act_id;
	public static String url;
	/**
	 * Static fields initialize in order and url is still null here, so current_url starts as null
	 * until CutService assigns it.
	 */
	public static String current_url=url;
	public static String WebFuncList="client";
	public static String json_path;
	public static String api;
	public static String mid;
	public static Long need_time;
	public static String USER_IP;
	public static String CDN;
	//for微信SDK
	public static  String WX_APP_ID;
	public static  String WX_SHARE_TYPE;
	public static  String WB_APP_ID;
	public static  String QQ_API_ID;
	public static String QQ_SHARE_TYPE;
	//for 支付宝SDK
	public static  String ALIPAY_INFO;
	
	public static String channeID;
	public static  boolean is_sdk_back_button = false;

	public static   boolean dialog_color_transparent = true;
	
	public static boolean has_related_data =false;

    public static int act_push_rate=0;//记录活动推送率(百分比)
    public static int now_year=0;//记录推送时判断推送日的年
    public static int now_month=0;//记录推送时判断推送日的月
    public static int now_day=0;//记录推送时判断推送日的日
    public static int yearPush=0;
    public static int countPush=0;
    public static int monthPush=0;
    public static int dayPush=0;
    public static int ratePush=0;
    public static long Timeout=10*1000;//超过10秒不读取网络视为获取失败
    
    public static int huodonglayoutbg=0;
    
    public static long keyTime=0;

  public static int NOT_ACTIVITY_FLAG=0;// 没有活动  服务器获取的数据没有活动  标志位为0
  public static int HAS_ACTIVITY_FLAG=1;//有活动 服务器获取的数据有活动且没有更新  标志位为1
  public static int NEW_ACTIVITY_FLAG=2;//更新活动 服务器获取的数据有活动但更新了  标志位为2
  /**
   * Holds one of the three flag values above; getDataList sets only NOT_ACTIVITY_FLAG, while
   * checkHuodongCount can set all three.
   */
  public static int huodong_count_flag;                  //根据活动个数数值判断 没有活动 有活动 更新活动
	
	public static float default_textsize=0;
	public static float standard_textsize=12;
	
	//for JsonView
	public static boolean OrSaveJsonView=true;



	public static List huodong_listdata;
	public static ViewGroup.LayoutParams layoutparams;
	public static Dialog processDialog = null;

	public static Context _context;
	
	/**
	 * Shared by reference across the process; this class never adds to it or clears it itself.
	 */
	public static List<Dialog> listDialog = new ArrayList<Dialog>();
	public static String abs_act_poster;

	public static FullDialog relatedDialog;
	
	public static String related_url;
	
	public static LanveriaDialog abs_relatedDialog;
	
	public static CloseCallBack close;
	
	public static CloseCallBack single_close;
	
	public static String loading_view_error="页面加载失败";

	public static String download_failure="下载失败,请检查网络";
	public static String check_network="网络连接出现异常，请检查网络再试！";
	public static String network_bad_toast="您的网络状况不佳，加载时间过长...";
	public static String close_webview_toast="再按一次退出活动中心";
	public static String network_error_toast="获取网络数据异常，请稍后再试！";
	public static String refresh_webview_toast="刷新成功";
	public static String loading ="加载中...";
	public static String get_act_count_fail ="获取活动数目失败...";
	public static String hint_cut_url ="必须提供正式域名，才能切换到正式服务器哦！";
	public static String yinnidating_related_text ="精彩活动";
	public static String webview_network_error_text="页面访问出现异常,请退出重试!";
	public static int huodong_anim_in=3;
	public static int huodong_anim_out=0;
	public static int sub_huodonglayoutbg=0;
	public static FullDialog centerDialog;
	public static boolean isHuodongWindow=false;
	public static boolean isLeftHuodongWindow=false;
	public static boolean isLeftRelatedHuodongWindow=false;
    public static String PRO_ID;//商品id
    
  

	public static String PAY_URL="http://192.168.204.68/operating/web/index.php?";

	
	public static boolean isShowHuodong=false;
	
	public static boolean isShowInputDialog=false;
	
	public static String appid="";
	
	public static String secret_key="";
	
	/**
	 * Starts at NOT_ACTIVITY_FLAG, that is 0.
	 */
	public static int refreshLinActivityFlag=NOT_ACTIVITY_FLAG;
	
	public static String call_lua;
	public static String call_lua_method;
	public static String current_calllua_type;
	public static String push_actid;
	/**
	 * These addresses join appid as it stands when the class initializes; CutService rebuilds them
	 * with the current appid, so set appid before calling it.
	 */
	public static String get_related="http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+appid+"&";
	public static String related_act="";
    public static boolean has_get_related = false;
     public static String FirstUrl="http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid="+appid+"&";

    public static String huodongUrl;
    public static String huodongAPI;
    public static String huodongCountUrl;

    public static String CountUrl="http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+appid+"&";
	
	public static String SendPHPUrl="http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid="+appid+"&";
	

	public static String SecondUrl="http://192.168.204.70/apps/interface.php?m=apps&p=data&appid="+appid+"&";//应用数据发送与获取
	
	public static boolean isfullscreen = true;
	
	public static int current_service=1;
	public static String StartUrl="http://192.168.204.70/apps/interface.php?m=apps&p=data";

	public static HashMap<String, Drawable> bitmap_hash=new HashMap<String, Drawable>();
	public static int standard_width=1280;
	public static int standard_height=800;
	public static int screen_height=0;
	public static int screen_width=0;
	/**
	 * The mode that getData and getDataForComplete pass to CutService: 0 builds addresses on url,
	 * 1 uses the fixed hosts.
	 */
	public static int service_cut=0;
	public static boolean is_toast_show=false;
	
	
	public static boolean is_close_huodong=false;
	public static int language_type=0;
	public static boolean has_show_huodong=false;
	public static boolean is_need_qqshare_callback=false;
	public static boolean is_act_id=false;
     
	
	public static int loading_dialog_bg=0;
	
	public static int loading_dialog_show=0;
	
	public static int loading_dialog_hint=0;
	
	public static int loading_button_bg=0;
	
	public static int loading_dialog_show_anim=2;
	

	/**
	 * isCountRight and isNetWorkRight are written by the worker threads of the Auto*Check methods,
	 * and each check resets its flag to false before probing.
	 */
	public static boolean isCountRight=false;
	
	public static boolean isNetWorkRight=false;
	
	public static boolean is_show_loading_cancel=true;
	
	private static final String TAG = "StaticParameter";
	
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class. what = 3
     * shows its text as a toast; 1 and 2, sent below, reach the default branch.
     */
    public static Handler handler = new Handler(){
    	
    	   public void handleMessage(final Message msg) {
    		    switch (msg.what) {
                case 3:
                	// msg.obj must be a String and _context must be set, since both feed the toast
                	// directly.
                	Toast.makeText(_context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                	return;
                default:
                	super.handleMessage(msg);
                	return;
    		    }
    	   }
   };
	 
	
	// 解析json数组，无活动或解析失败时返回null
	public static List getDataList(String json) {
		// The list is returned only when actList has at least one entry; an empty list and a JSON
		// error both fall through to null.
		List dataList = new ArrayList();
		try {
			JSONObject jn = new JSONObject(json);
			// optString gives "" for a missing key, so with no cdn the icon path is used
			// unchanged; with cdn "c/" and icon "a.png" the stored icon is "c/a.png".
			String cdn = jn.optString("cdn");
			// getJSONArray throws when actList is missing, which the catch below turns into a null
			// result.
			JSONArray jn1 = jn.getJSONArray("actList");
			// Only the empty case touches huodong_count_flag; a non-empty list leaves it as it
			// was.
			if (jn1.length() == 0) {
				huodong_count_flag=NOT_ACTIVITY_FLAG;//通过返回数据判断并检测是否有更新活动，如更新，则更新标志位
			} else {
				if (jn1.length() > 0) {
					for (int i = 0; i < jn1.length(); i++) {
						JSONObject jb = jn1.optJSONObject(i);
						String id = jb.optString("id");
						String name = jb.optString("title");
						String icon = cdn + jb.optString("icon");
						String details =jb.optString("details");
						// Each entry is a raw map with the keys id, title, icon and details, all
						// strings.
						HashMap dataMap = new HashMap();
						dataMap.put("id", id);
						dataMap.put("title", name);
						dataMap.put("icon", icon);
						dataMap.put("details", details);
						dataList.add(dataMap);
					}
					return dataList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Runs CutService with the current service_cut first, so the address from Config reflects the
	 * chosen mode; the fetch runs on the pool thread, and on success huodong_listdata is replaced
	 * by getDataList's result, which can be null. A load failure only logs and keeps the previous
	 * list.
	 */
	public static void getData() {
		CutService(service_cut);
		String url = Config.getAct_list_url();
		L.d(TAG,"getData活动中心列表数据地址:"+url);
		if (url != null && !url.isEmpty()) {
			NetWrokRunnable workRunnable = new NetWrokRunnable(url, new NetworkCallBack() {
				@Override
				public void loadJsonDataSuccess(String json) {
					L.d(TAG,"活动中心列表数据:"+json.toString());
					huodong_listdata = getDataList(json);
				}

				@Override
				public void loadJsonDataFailure() {
					L.e(TAG, "获取活动中心具体数据操作出现错误.");
				}
			});
			ThreadPoolFactory.getThreadPool().execute(workRunnable);
		} else {
			L.e(TAG, "未设置url");
		}

	}
	/**
	 * Fetches the same list as getData, but hands the JSON to checkHuodongCount on the pool thread
	 * instead of storing it; on a load failure the flag callback is not called at all, only a log
	 * line is written.
	 */
	public static void getDataForComplete(final LanveriaAPI.HuodongFlagCallBack huodong_count_flag_back) {
		CutService(service_cut);
		String url = Config.getAct_list_url();
		L.d(TAG,"getDataForComplete活动中心列表数据地址:"+url);
		if (url != null && !url.isEmpty()) {
			NetWrokRunnable workRunnable = new NetWrokRunnable(url, new NetworkCallBack() {
				@Override
				public void loadJsonDataSuccess(final String json) {
						L.d(TAG, "活动中心列表数据:" + json.toString());
						checkHuodongCount(json,huodong_count_flag_back);
					
				}

				@Override
				public void loadJsonDataFailure() {
					L.e(TAG, "获取活动中心具体数据操作出现错误.");
				}
			});
			ThreadPoolFactory.getThreadPool().execute(workRunnable);
		} else {
			L.e(TAG, "未设置url");
		}

	}
	/**
	 * Classifies the server's activity ids against the saved id file: an empty list gives
	 * NOT_ACTIVITY_FLAG and clears the cache, no saved file gives NEW_ACTIVITY_FLAG, any id not
	 * saved gives NEW_ACTIVITY_FLAG, and otherwise HAS_ACTIVITY_FLAG. Except for the empty-content
	 * case, each result also rewrites the file with the current server ids, so the next call
	 * compares against this one.
	 */
	public static void checkHuodongCount(String json,LanveriaAPI.HuodongFlagCallBack huodong_count_flag_back){
		FileCache fileCache=new FileCache(_context);
		InputStream input = null;
		JSONArray jsonarray;
 		try {	   

			JSONObject jn = new JSONObject(json);

			// optJSONArray gives null when actList is absent; the length call then throws and the
			// outer catch reports it through LoadedFailed.
			JSONArray jn1 = jn.optJSONArray("actList");
			if (jn1.length() == 0) {

				// The callback fires before the cache is cleared and the stored flag is set.
				huodong_count_flag_back.LoadedSuccess(NOT_ACTIVITY_FLAG);
				FileCache.clearHuodongIdCache();
				 huodong_count_flag=NOT_ACTIVITY_FLAG;//通过返回数据判断并检测是否有更新活动，如更新，则更新标志位
			} else {
				jsonarray=new JSONArray();
				List<Integer> localGroup= new ArrayList<Integer>();
		 		List<Integer> platformOperateGroup= new ArrayList<Integer>();
		 		File huodong_file=fileCache.getFile("huodongArray");
				// With no saved file every server id counts as new; the ids are parsed as
				// integers, so a non-numeric id throws and reaches the outer catch.
				if(huodong_file==null){
					huodong_count_flag_back.LoadedSuccess(NEW_ACTIVITY_FLAG);
				    huodong_count_flag=NEW_ACTIVITY_FLAG;
					L.d(TAG,"本地无活动记录文件,活动中心列表有"+jn1.length()+"个");
					   if (jn1.length() > 0) {
					        	for (int i = 0; i < jn1.length(); i++) {
									JSONObject jb = jn1.optJSONObject(i);
									String huodong_id = jb.optString("id");
									jsonarray.put(Integer.parseInt(huodong_id));
					        	}
					        }
					fileCache.writeToHuodongIdFile(jsonarray, "huodongArray");
				}else{
					L.d(TAG,"本地文件进入梳理");
					
					
					// A missing or empty file reports NOT_ACTIVITY_FLAG through the callback only;
					// huodong_count_flag and the file are left unchanged.
					if (!huodong_file.exists()||huodong_file.length()<=0) {
						L.d(TAG,"文件不为空,但没内容");
						huodong_count_flag_back.LoadedSuccess(NOT_ACTIVITY_FLAG);
					}else{
						L.d(TAG,"开始梳理");
						try {

						    input = new FileInputStream(huodong_file);

							// The saved file holds a JSON array of integer ids; the bytes are
							// decoded with the platform default charset.
							byte [] data = convertIsToByteArray(input);
							JSONArray jsonArrayGet= new JSONArray(new String(data));
							for (int i = 0; i < jsonArrayGet.length(); i++) {
								int id = jsonArrayGet.getInt(i);
								L.d(TAG,"本地集合添加活动号" + id);
								localGroup.add(id);
							}
							L.d(TAG,"检查本地集合为:"+localGroup.toString());
							L.d(TAG,"活动中心列表有"+jn1.length()+"个");
							   // jsonarray collects every server id in server order, so it becomes
							   // the new saved set whichever branch follows.
							   if (jn1.length() > 0) {
						        	for (int i = 0; i < jn1.length(); i++) {
										JSONObject jb = jn1.optJSONObject(i);
										String huodong_id = jb.optString("id");
										int id=Integer.parseInt(huodong_id);
										platformOperateGroup.add(id);
										L.d(TAG,"平台集合添加活动号:"+Integer.parseInt(huodong_id));
										jsonarray.put(Integer.parseInt(huodong_id));
						        	}
						     }
							
							L.d(TAG,"检查平台集合:"+platformOperateGroup.toString());
							L.d(TAG,"检查平台jsonArray:"+jsonarray.toString());
									// A server id missing from the saved ids gives one
									// NEW_ACTIVITY_FLAG callback and one rewrite, and ends the
									// check. For saved [1,2] and server [2,3,4], the callback gets
									// NEW once.
									for(int id:platformOperateGroup){
										if(!localGroup.contains(id)){
											L.d(TAG,"有新活动");
										huodong_count_flag_back.LoadedSuccess(NEW_ACTIVITY_FLAG);
										 huodong_count_flag=NEW_ACTIVITY_FLAG;
										fileCache.writeToHuodongIdFile(jsonarray, "huodongArray");
										return;
										}
									}
									L.d(TAG,"有活动");
							// Only when no id is new: the stored flag and the callback get HAS.
							huodong_count_flag_back.LoadedSuccess(HAS_ACTIVITY_FLAG);

							 huodong_count_flag=HAS_ACTIVITY_FLAG;
							// Rewriting drops ids the server no longer lists: saved [1,2,3] and
							// server [2,3] give HAS, and the file becomes [2,3].
							fileCache.writeToHuodongIdFile(jsonarray, "huodongArray");
							
						} catch (Exception e) {
						    e.printStackTrace();
						    L.d(TAG, "getHuodongIdFile has error:"+e.toString());
						} finally {
						    if (input != null) {
						        try {
						            input.close();
						        } catch (IOException e) {
						            e.printStackTrace();
						            L.d(TAG, "getHuodongIdFile close input error:"+e.toString());
						        }
						    }
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			huodong_count_flag_back.LoadedFailed(e.toString());
			L.d(TAG, "checkHuodongId has error:"+e.toString());
		}
 
	}
	/**
	 * The parameter shadows the field of the same name, and the field is not updated here. Values
	 * 0 to 4 each replace a set of strings; any other value changes nothing. Values 1, 3 and 4
	 * leave yinnidating_related_text as it was, and no value changes loading_view_error,
	 * download_failure or hint_cut_url.
	 */
	public static void CutLanguge(int language_type){


		if(language_type==0){
			StaticParameter.check_network=("网络连接出现异常，请检查网络再试！");
				
		StaticParameter.network_bad_toast=("您的网络状况不佳，加载时间过长...");
		StaticParameter.close_webview_toast="再按一次退出活动中心";
		StaticParameter.network_error_toast="获取网络数据异常，请稍后再试！";
		StaticParameter.refresh_webview_toast="刷新成功";
		StaticParameter.loading="加载中...";
		StaticParameter.get_act_count_fail="获取活动数目失败...";
		StaticParameter.yinnidating_related_text="精彩活动";
		StaticParameter.webview_network_error_text="页面访问出现异常,请退出重试!";
		}else if(language_type==1){
			StaticParameter.check_network=("การเชื่อมต่อเน็ตผิดปกติ กรุณาตรวจสอบและลองใหม่อีกครั้งค่ะ!");
			StaticParameter.network_bad_toast=("เน็ตของคุณไม่ดีค่ะ เวลาในการโหลดนานเกินไป");
			StaticParameter.close_webview_toast="กดอีกครั้งเพื่ออออกจากศูนย์กิจกรรมค่ะ";
			StaticParameter.network_error_toast="การรับข้อมูลเน็ตล้มเหลว โปรดลองใหม่อีกครั้งค่ะ!";
			StaticParameter.refresh_webview_toast="รีเฟรชสำเร็จ";
			StaticParameter.loading="กำลังโหลดอยู่...";
			StaticParameter.get_act_count_fail="การโหลดกิจกรรมล้มเหลว...";
			StaticParameter.webview_network_error_text="เข้าเยี่ยมชมหน้าผิดปกติกรุณาเลิกอีกครั้ง!";

		}else if(language_type==2){
			StaticParameter.check_network=( "Koneksi gagal, harap periksa kembali koneksi kamu!");
			StaticParameter.network_bad_toast= "Koneksi gagal, harap periksa kembali koneksi kamu!";
			StaticParameter.close_webview_toast="Tekan lagi untuk keluar dari Pengumuman Event";
			StaticParameter.network_error_toast="Gagal menarik data, silakan coba lagi!";
			StaticParameter.refresh_webview_toast="Refresh berhasil";
			StaticParameter.loading="Loading...";
			StaticParameter.get_act_count_fail="Gagal menarii data event...";
			StaticParameter.yinnidating_related_text="Event Seru";


			StaticParameter.webview_network_error_text="Halaman yang abnormal, exit coba lagi!";
		}else if(language_type==3){
			StaticParameter.check_network=("網絡連接出現異常，請檢查網絡再試！");
		StaticParameter.network_bad_toast=("您的網絡狀況不佳，加載時間過長...");
		StaticParameter.close_webview_toast="再按一次退出活動中心";
		StaticParameter.network_error_toast="獲取網絡數據異常，請稍後再試！";
		StaticParameter.refresh_webview_toast="刷新成功";
		StaticParameter.loading="加載中...";
		StaticParameter.get_act_count_fail="獲取活動數目失敗...";
		StaticParameter.webview_network_error_text="頁面訪問出現異常，請退出重試！";
		}else if(language_type==4){
			StaticParameter.check_network=("Network connection is abnormal, please try again check the network.");
			StaticParameter.network_bad_toast=("Your network condition, the loading time is too long...");
			StaticParameter.close_webview_toast="Again according to the exit";
			StaticParameter.network_error_toast="Access to the network data is unusual, please try again later.";
			StaticParameter.refresh_webview_toast="Refresh the success";
			StaticParameter.loading="Loading ...";
			StaticParameter.get_act_count_fail="Failed to get activity number...";
			StaticParameter.webview_network_error_text="There was an error accessing the page. Please exit and try again!";
		}
		
	}
	
	/**
	 * Each address ends in "appid=<appid>&" so callers can append more parameters; with url "u"
	 * and appid "9", mode 0 gives FirstUrl "u/?m=activities&p=index&appid=9&". A mode other than 0
	 * or 1 changes no address, but service_cut is still stored.
	 */
	public static void CutService(int cut_service){
		StaticParameter.service_cut=cut_service;
		if(cut_service==1){
			StaticParameter.current_url="http://192.168.204.68/operating/web/index.php";
			StaticParameter.get_related="http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+StaticParameter.appid+"&";
			StaticParameter.FirstUrl="http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid="+StaticParameter.appid+"&";
			StaticParameter.CountUrl="http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid="+StaticParameter.appid+"&";

			StaticParameter.SendPHPUrl="http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid="+StaticParameter.appid+"&";
			StaticParameter.SecondUrl="http://192.168.204.70/apps/interface.php?m=apps&p=data&appid="+StaticParameter.appid+"&";

		}else if(cut_service==0){
			// Without url, mode 0 keeps the previous addresses and posts hint_cut_url as what = 3;
			// posting lets the toast show on the handler's thread even when this runs on a pool
			// thread from getData.
			if(url!=null){
			StaticParameter.current_url=url;
			StaticParameter.get_related=url+"/?m=activities&p=actrelated&appid="+StaticParameter.appid+"&";
			StaticParameter.FirstUrl=url+"/?m=activities&p=index&appid="+StaticParameter.appid+"&";
			StaticParameter.CountUrl=url+"/?m=activities&p=actrelated&appid="+StaticParameter.appid+"&";
			StaticParameter.SendPHPUrl="http://stats-server.example/interface.php?m=data&p=initdata&appid="+StaticParameter.appid+"&";
			StaticParameter.SecondUrl="http://stats-server.example/interface.php?m=apps&p=data&appid="+StaticParameter.appid+"&";
			}else{
				Message message= handler.obtainMessage();
				 message.what=3;
				 message.obj=hint_cut_url;
				 handler.sendMessage(message);
			}
		}

    // Runs in every mode, so related data is fetched again after any switch.
    Log.d(TAG, "修改获取强推数据的标志位为false");
	StaticParameter.has_get_related=false;
	}
	/**
	 * Probes huodongUrl, huodongAPI and the serialized data with a GET; only a 200 sets
	 * isNetWorkRight. On another status or any exception it fetches SecondUrl and, when the JSON
	 * has index_url, stores it in huodongUrl for the next check while the result stays false. The
	 * callback runs on the worker thread, not the main thread.
	 */
	public static void AutoNetWorkCheck(final LanveriaCallBack lanveriaCallBack){

		// isNetWorkRight is reset first, so it tells of this check alone.
		new Thread(){
			public void run(){
				isNetWorkRight=false;
				try {
					    LanveriaAPI.LanveriaData boyaadata=LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					    URL url = new URL(huodongUrl+huodongAPI+boyaadata.getSerializeUrl());
						HttpURLConnection  conn = (HttpURLConnection) url.openConnection();	
						conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
					    isNetWorkRight=true;
					}else {
						   // The fallback only updates the address; it never sets isNetWorkRight,
						   // so this call still reports false.
						   URL secondURL= new URL(SecondUrl);
						   HttpURLConnection  secondConn = (HttpURLConnection) secondURL.openConnection();	
						   secondConn.setRequestMethod("GET");
						   if (secondConn.getResponseCode() == 200) {
							   InputStream input=secondConn.getInputStream();
							   byte [] data = convertIsToByteArray(input);
								   String json= new String(data);
										JSONObject jn = new JSONObject(json);
										if(jn.has("index_url")){
											// The trailing "&" keeps the stored address ready for
											// huodongAPI to be appended on the next probe.
											huodongUrl=jn.getString("index_url")+"&";	
										}
					    } 
				}
				} catch (Exception e) {
					// An exception in the first probe repeats the same fallback request.
					try {
					   URL secondURL= new URL(SecondUrl);
					   HttpURLConnection  secondConn = (HttpURLConnection) secondURL.openConnection();	
					   secondConn.setRequestMethod("GET");
					   if (secondConn.getResponseCode() == 200) {
						   InputStream input=secondConn.getInputStream();
						   byte [] data = convertIsToByteArray(input);
							   String json= new String(data);
									JSONObject jn = new JSONObject(json);
									if(jn.has("index_url")){
										huodongUrl=jn.getString("index_url")+"&";
											
									}
				    } 
					} catch (Exception e2) {
						// When the fallback fails too, the callback gets false and run() ends.
						lanveriaCallBack.execute(isNetWorkRight);
						return;
					}	
					
					// After an exception the callback runs here and run() ends, so it runs once
					// on every path.
					lanveriaCallBack.execute(isNetWorkRight);
					return;
					
				} 
				lanveriaCallBack.execute(isNetWorkRight);
				
			}
		}.start();
	}
	/**
	 * A single probe with no fallback: a non-200 status or an exception posts what = 1, and then
	 * the callback always runs once with isNetWorkRight.
	 */
	public static void AutoNetWorkCheck2(final LanveriaCallBack lanveriaCallBack){

		new Thread(){
			public void run(){
				isNetWorkRight=false;
				try {
					    LanveriaAPI.LanveriaData boyaadata=LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					    URL url = new URL(huodongUrl+huodongAPI+boyaadata.getSerializeUrl());
						HttpURLConnection  conn = (HttpURLConnection) url.openConnection();	
						conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
					    isNetWorkRight=true;
					}else{
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} 
				lanveriaCallBack.execute(isNetWorkRight);
			}
		}.start();
	}
	
	/**
	 * This has the same structure as AutoNetWorkCheck, but probes huodongCountUrl and sets
	 * isCountRight. The fallback reads "act_push" into huodongCountUrl.
	 */
	public static void AutoHuodongCountCheck(final LanveriaCallBack CountCheckCallBack){

		new Thread(){
			public void run(){
				isCountRight=false;
				try {

					    LanveriaAPI.LanveriaData lanveriaData=LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					    URL url = new URL(huodongCountUrl+huodongAPI+lanveriaData.getSerializeUrl());
						HttpURLConnection  conn = (HttpURLConnection) url.openConnection();	
						conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
					    isCountRight=true;
						}else {
						   URL secondURL= new URL(SecondUrl);
						   HttpURLConnection  secondConn = (HttpURLConnection) secondURL.openConnection();	
						   secondConn.setRequestMethod("GET");
						   if (secondConn.getResponseCode() == 200) {
							   InputStream input=secondConn.getInputStream();
							   byte [] data = convertIsToByteArray(input);
								   String json= new String(data);
										JSONObject jn = new JSONObject(json);
										if(jn.has("act_push")){
											// This address is read by the next probe, not by this
											// one, which still reports false.
											huodongCountUrl=jn.getString("act_push")+"&";	
										}
					           } 
				}
				} catch (Exception e) {
					try {
					   URL secondURL= new URL(SecondUrl);
					   HttpURLConnection  secondConn = (HttpURLConnection) secondURL.openConnection();	
					   secondConn.setRequestMethod("GET");
					   if (secondConn.getResponseCode() == 200) {
						   InputStream input=secondConn.getInputStream();
						   byte [] data = convertIsToByteArray(input);
							   String json= new String(data);
									JSONObject jn = new JSONObject(json);
									if(jn.has("act_push")){
										huodongCountUrl=jn.getString("act_push")+"&";
											
									}
				    } 
					} catch (Exception e2) {
						// When the fallback also fails, the callback gets false and run() ends.
						CountCheckCallBack.execute(isCountRight);
						return;
					}	
					
					// After an exception the callback runs here and run() ends, as in
					// AutoNetWorkCheck.
					CountCheckCallBack.execute(isCountRight);
					return;
					
				} 
				CountCheckCallBack.execute(isCountRight);
				
			}
		}.start();
	}
	/**
	 * Like AutoNetWorkCheck2, but probes huodongCountUrl, sets isCountRight and posts what = 2 on
	 * a non-200 status or an exception; the callback always runs once.
	 */
	public static void AutoHuodongCountCheck2(final LanveriaCallBack CountCheckCallBack){

		new Thread(){
			public void run(){
				isCountRight=false;
				try {
					    LanveriaAPI.LanveriaData lanveriaData=LanveriaAPI.getInstance(_context).getLanveriaData(_context);
					    URL url = new URL(huodongCountUrl+huodongAPI+lanveriaData.getSerializeUrl());
						HttpURLConnection  conn = (HttpURLConnection) url.openConnection();	
						conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
					    isCountRight=true;
					}else{
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
				} 
				CountCheckCallBack.execute(isCountRight);
			}
		}.start();
	}
	/**
	 * The three listed appids report true without asking the system; appid must not be null here.
	 * Otherwise, a missing manager or missing mobile or Wi-Fi info counts as connected.
	 */
	public static boolean checkNetWorkInfo(Context context) {
		if(appid.equalsIgnoreCase("9802")||appid.equalsIgnoreCase("9006")||appid.equalsIgnoreCase("9007")){
			return true;
		}
		ConnectivityManager systemService = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean is_network_ok=true;
		if (systemService != null) {
			if(systemService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null
		         || systemService.getNetworkInfo(ConnectivityManager.TYPE_WIFI)== null){ 
		          /*无法获取网络信息时视为可用*/
				is_network_ok=true;
		      }else {
		    	    NetworkInfo.State mobileState = systemService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		    	    NetworkInfo.State wifiState = systemService.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		    	    // && binds tighter than ||, so this is true when either the mobile or the
		    	    // Wi-Fi state is outside DISCONNECTED, DISCONNECTING and UNKNOWN; CONNECTING
		    	    // counts as usable. Mobile DISCONNECTED with Wi-Fi CONNECTED gives true, and
		    	    // both DISCONNECTED gives false.
		    	    is_network_ok = mobileState != NetworkInfo.State.DISCONNECTED
		 	                && mobileState != NetworkInfo.State.DISCONNECTING
		 	                && mobileState != NetworkInfo.State.UNKNOWN
		 	                || wifiState != NetworkInfo.State.DISCONNECTED
		 	                && wifiState != NetworkInfo.State.DISCONNECTING
		 	                && wifiState != NetworkInfo.State.UNKNOWN;
		 	    }
		}
		return is_network_ok ;
	}
	/**
	 * Returns the label "WLAN" for a connected mobile network and "WIFI" for connected Wi-Fi,
	 * checking mobile first, so both connected give "WLAN". The listed appids, any missing network
	 * info and every other state give "UNKNOWN".
	 */
	public static String getNetWorkAccess(Context context) {
		if(appid.equalsIgnoreCase("9802")||appid.equalsIgnoreCase("9006")||appid.equalsIgnoreCase("9007")){
			return "UNKNOWN";
		}
		String access="UNKNOWN";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State networkState_wlan=null;
		NetworkInfo.State networkState_wifi=null;
		// When either info is missing, both states stay null and the checks below end in
		// "UNKNOWN".
		if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
		         && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!= null){ 
			networkState_wlan=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ;
			networkState_wifi=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ;
		      }
		if(networkState_wlan == NetworkInfo.State.CONNECTED){
			access="WLAN";
		}else if(networkState_wifi== NetworkInfo.State.CONNECTED){
			access="WIFI";
		}else{
		    access="UNKNOWN";
		}

		return access;
	}
    /**
     * Reads until read returns -1, at most 1024 bytes per read, then closes the stream; an
     * IOException is printed and the bytes read so far are returned, possibly an empty array, and
     * the close is skipped.
     */
    public static byte[] convertIsToByteArray(InputStream inStream){    
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];    
        int len = 0;  
        try {  
            while( (len = inStream.read(buffer)) != -1 ){
                bOut.write(buffer, 0, len);  
            }  
            inStream.close();  
            bOut.flush();  
        } catch (IOException e) {  
            e.printStackTrace();   
        }      
        return bOut.toByteArray();    
    } 
    /**
     * Any exception from the telephony lookup, such as a missing permission, gives an empty string
     * instead.
     */
    public static String getDeviceNo(Context context){
    	try {
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		return  tm.getDeviceId();

    	}catch (Exception e) {
    		return  "";

    	}
	   
    }
}
