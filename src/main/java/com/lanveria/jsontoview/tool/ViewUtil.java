/*
 * Loads a view described by a layout JSON file, from the network or from app assets, and fills its
 * subviews from a separate data JSON. Tasks on a shared thread pool send the layout text and the
 * data text as messages to handler. handler stores the data, builds the view through run for
 * layout messages, and calls refreshData once both a view and data are present. The two loads may
 * therefore finish in either order. Built views are kept in ViewPoolFactory under the layout name
 * and reused by later create calls.
 */
package com.lanveria.jsontoview.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.jsontoview.action.BaseAction;
import com.lanveria.jsontoview.action.BaseActionHelper;
import com.lanveria.jsontoview.adapter.CommonAdapter;
import com.lanveria.jsontoview.cache.imp.BaseDiskCache;
import com.lanveria.jsontoview.event.NetworkCallBack;
import com.lanveria.jsontoview.factory.ThreadPoolFactory;
import com.lanveria.jsontoview.factory.ViewPoolFactory;
import com.lanveria.jsontoview.task.GetJsonTask;
import com.lanveria.jsontoview.task.GetJsonTaskAssets;
import com.lanveria.jsontoview.task.NetWrokRunnable;
import com.lanveria.jsontoview.util.Constants;
import com.lanveria.jsontoview.util.L;
import com.lanveria.jsontoview.util.NetWorkUtil;
import com.lanveria.jsontoview.widget.CountdownView;
import com.lanveria.jsontoview.widget.LuckyPanView;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载json的view
 */
public class ViewUtil
{
	/**
	 * Passed to DynamicView.createView when the layout is built, and reused by refresh.
	 */
	private Class clazz = null;
	private LoadViewOnListener mListener;
	private String jsonViewFile = null; // json文件内容
	private String jsonData = null; // json动态数据内容
	private Activity mContext;
	private String jsonViewName;
	private String jsonDataUrl;
	private View view;
	private static final String TAG = "ViewUtil";
	/**
	 * Message codes for handler. JSON_REFRESH_DATA and JSON_DATA are handled the same way: both
	 * replace jsonData.
	 */
	private static final int JSON_REFRESH_DATA = 1;
	private static final int NEW_VIEW = 2;
	private static final int JSON_DATA = 3;
	private static final int JSON_DATA_FAILURE = 4;
	/**
	 * loadSuccess gets the root view and the map stored in its R.attr.actionBarSize tag, which
	 * refreshData reads as data key path to target view. loadFailure gets a message string, which
	 * is empty when no layout text arrived.
	 */
	public interface LoadViewOnListener
	{
		void loadSuccess(ViewUtil util,View view,HashMap<String,View> modelMap);
		void loadFailure(String failure);
	}
	public ViewUtil(){
	}
	public String getStaticData(){
		return jsonData;
	}
	/**
	 * When a view exists, refreshData runs here on the calling thread rather than through handler.
	 */
	public void setStaticData(String json){
		jsonData=json;
		// before the view is built the data waits for it, as in handler
		if (view != null) {
			refreshData(jsonData, view);
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this ViewUtil. Messages posted from pool threads are handled on that thread.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case JSON_REFRESH_DATA:
					jsonData = (String) msg.obj;
				break;
				case NEW_VIEW:
					jsonViewFile = (String) msg.obj;
					run(jsonViewFile);
				break;
				case JSON_DATA:
					jsonData = (String) msg.obj;
				break;
				case JSON_DATA_FAILURE:
					if (mListener != null)
					{
						mListener.loadFailure(StaticParameter.network_bad_toast);
					}
				break;

				default:
				break;
			}
			// Whichever of layout or data arrives second triggers the fill. For example, data that
			// comes first waits in jsonData; the later NEW_VIEW message builds the view, and this
			// check then applies the data.
			if(view!= null && jsonData != null){
				refreshData(jsonData, view);
			}
			super.handleMessage(msg);
		}

	};

	//jsonViewName 可能为http形式或者是相对路径形式
	private void clearInvalidCache(){
		String jsonViewUrl = jsonViewName;
		if(!jsonViewName.startsWith("http")){
			jsonViewUrl = StaticParameter.json_path + jsonViewName;
		}
		
		File cacheFile = new BaseDiskCache(Constants.JSON_CACHE_FILE).get(jsonViewUrl);
		File cacheJsonFile = new File(cacheFile.getAbsolutePath() + ".json");
		if(cacheJsonFile.exists()){
			L.i(TAG, "删除无效的缓存文件:" + cacheJsonFile.getAbsolutePath());
			cacheJsonFile.delete();
		}
	}
	/**
	 * Walks a dotted key path through the data. At an object the key is used as a field name; at
	 * an array it is parsed as an index. A missing object key leaves the current node in place and
	 * moves on to the next key. An index that is not a number returns the array itself. Example:
	 * with {"list":["x","y"]}, "list.1" gives "y" and "list.a" gives the whole array.
	 */
	private Object nalyse(String key_value, String json)
	{
		if (json == null || "".equalsIgnoreCase(json.trim()))
		{
			return null;
		}
		String[] key_array = null; // 这里key的格式为key.0
		int level = 1;// key的层级数
		if (key_value.contains("."))
		{
			key_array = key_value.split("\\.");
			level = key_array.length;
		} else
		{
			key_array = new String[1];
			key_array[0] = key_value;
		}
		Object obj;
		try
		{
			obj = new JSONObject(json);
		} catch (Exception e)
		{
			try
			{
				obj = new JSONArray(json);
			} catch (JSONException e1)
			{
				L.i(TAG, "json数据格式错误");
				e.printStackTrace();
				return null;
			}
			e.printStackTrace();
		}
		for (int i = 0; i < level; i++)
		{
			String key = key_array[i];
			try
			{
				if (obj instanceof JSONObject)
				{
					if (((JSONObject) obj).has(key))
					{
						obj = ((JSONObject) obj).get(key);
					}
				} else if (obj instanceof JSONArray)
				{
					try
					{
						// An index past the end makes get throw, which is also caught here, so it
						// too returns the array.
						int index = Integer.parseInt(key);
						obj = ((JSONArray) obj).get(index);
					} catch (Exception indexError)
					{
						// 下标无效时返回当前数组
						return obj;
					}
				}

			} catch (Exception e)
			{
				L.i(TAG, "json格式错误");
				return null;
			}
		}

		return obj;
	}
	/**
	 * Applies the data JSON to each subview in the view's key-path map. Arrays feed list adapters,
	 * radio groups and LuckyPanView. Objects carry action, enable, visible and value settings. Any
	 * other value is written as an image, text, web URL or countdown time. An exception anywhere
	 * ends the whole pass.
	 */
	private void refreshData(String json, View view)
	{
		HashMap<String, View> viewRef = (HashMap<String, View>) view.getTag(R.attr.actionBarSize);
		try
		{
			// Parsed only as a check: invalid text or a top-level array throws here, and the
			// method returns without touching any view.
			new JSONObject(json);
			
			NetWorkUtil.recordNewOrOld(json);
			if (viewRef != null && viewRef.size() > 0)
			{
				Iterator<Map.Entry<String, View>> iterator = viewRef.entrySet().iterator();
				while (iterator.hasNext())
				{
					String key_value;
					Map.Entry<String, View> viewRef_Map = iterator.next();
					key_value = viewRef_Map.getKey();
					View mView = viewRef_Map.getValue();
					Object o_Data = null; // key 以 . 分隔层级，如 2.1
					if (key_value != null)
					{
						o_Data = nalyse(key_value, json);
						if (o_Data == null)
						{
							// A key with no matching data leaves its view unchanged.
							continue;
						}
						if (o_Data instanceof JSONArray)
						{ // 列表类型数据
							JSONArray jsonArray = (JSONArray) o_Data;
							if (mView instanceof AbsListView)
							{
								// The cast requires the list adapter to be a CommonAdapter; any
								// other adapter throws and ends the pass.
								CommonAdapter adapter = (CommonAdapter) ((AbsListView) mView).getAdapter();

								adapter.refreshData(jsonArray);

							} else if (mView instanceof RadioGroup)
							{
								if (jsonArray != null)
								{
									
									int count_child = ((RadioGroup) mView).getChildCount();
									int count_data = jsonArray.length();
									int k = 0;
									// Text goes to RadioButton children in order, and k stops
									// advancing at the array length. Extra buttons then make
									// get(k) throw and are skipped. For example, with three
									// buttons and two items, buttons 0 and 1 get items 0 and 1,
									// and button 2 keeps its text.
									for(int m=0;m<count_child;m++){
										View view_choose = ((RadioGroup) mView).getChildAt(m);
										if (view_choose instanceof RadioButton)
										{
											try
											{
												RadioButton mRadioButton = (RadioButton) view_choose;
												mRadioButton.setText(jsonArray.get(k).toString());
												if(k<count_data){
													k++;
												}
											} catch (Exception e)
											{
												continue;
											}
										}
									}
									// Only an empty group is rebuilt; a group that has children
									// never gains or loses buttons here.
									if(count_child<=0){//创建RadioButton
										createRadioButton(mView,jsonArray);
									}
								}
							}else if(mView instanceof LuckyPanView){
								((LuckyPanView)mView).setData(jsonArray);
							}
						} else if (o_Data instanceof JSONObject)
						{
							JSONObject jsonObject = (JSONObject) o_Data;
							if (jsonObject != null)
							{
								// The four keys are applied independently, and an absent key
								// leaves that property untouched. visible set to false maps to
								// GONE, not INVISIBLE.
								if (jsonObject.has("action"))
								{

									JSONObject actionJson = jsonObject.optJSONObject("action");
									if (actionJson != null)
									{
										BaseAction action = new BaseAction(actionJson);
										BaseActionHelper.applyAction(mView, action);
									}
								}
								if (jsonObject.has("enable"))
								{
									boolean value = jsonObject.optBoolean("enable");
									mView.setEnabled(value);
								}
								if (jsonObject.has("visible"))
								{
									boolean value = jsonObject.optBoolean("visible");
									mView.setVisibility(value?View.VISIBLE:View.GONE);
								}
								if (jsonObject.has("value"))
								{
									Object value = jsonObject.opt("value");
									setDataStringType(mView, value);
								}
							}

						} else
						{
							// This branch repeats the logic of setDataStringType for scalar
							// values, so a change to one should be matched in the other.
							String value_string = o_Data.toString();
							if (mView instanceof ImageView)
							{ // 设置imageview图片
								if (!TextUtils.isEmpty(value_string.trim()))
								{
									ImageLoader mImageLoader = ImageLoader.getInstance();
									if (value_string.startsWith("http://") || value_string.startsWith("https://") || value_string.startsWith("assets://"))
									{
										mImageLoader.displayImage(value_string, (ImageView) mView);
									} else if(value_string.startsWith("drawable://")){
										String drawableStr = value_string.substring(value_string.indexOf("//")+2, value_string.length());
										mImageLoader.displayImage("drawable://"+mContext.getResources().getIdentifier(drawableStr, "drawable", 
								    			mContext.getPackageName()), (ImageView) mView);
									} else {
										mImageLoader.displayImage(StaticParameter.CDN + value_string, (ImageView) mView);
									}

								}
							} else if (mView instanceof TextView)
							{
								if (!TextUtils.isEmpty(value_string))
								{
									// On a Button, a URL value is stored in its
									// R.attr.actionModeBackground tag instead of replacing the
									// label; other TextViews show the URL as text.
									String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
									if (value_string.matches(regex))
									{ // 链接地址

										if (mView instanceof Button)
										{
											mView.setTag(R.attr.actionModeBackground, value_string);
										} else
										{
											((TextView) mView).setText(value_string);
										}
									} else
									{
										((TextView) mView).setText(value_string);
									}
								}
							} else if (mView instanceof WebView)
							{
								LanveriaAPI api = LanveriaAPI.getInstance(StaticParameter._context);
								LanveriaAPI.LanveriaData lanveriaData = api.getLanveriaData(StaticParameter._context);
								String url = lanveriaData.getAPIUrl() + lanveriaData.getSerializeUrl();
								if (!TextUtils.isEmpty(value_string) && (value_string.startsWith("http://") || value_string.startsWith("https://")))
								{
									value_string += url;
									((WebView) mView).loadUrl(value_string);
								}
							} else if (mView instanceof CountdownView)
							{ // 倒计时控件
								if (!TextUtils.isEmpty(value_string))
								{
									try
									{
										int t = Integer.parseInt(value_string);
										long time = t;
										((CountdownView) mView).start(time);
									} catch (Exception e)
									{
										L.d(TAG, "时间错误");
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			L.i(TAG, "数据解析错误,数据不是json格式");
			return;
		}
	}
	/**
	 * 根据数据创建RadioButton，默认选中第一个
	 */
	public void createRadioButton(View view,JSONArray jsonArray)
	{
		try
		{
			RadioGroup mRadioGroup = (RadioGroup) view;
			// Children are removed before the null check, so a missing style or array leaves the
			// group empty.
			mRadioGroup.removeAllViews();
			JSONObject j_style = (JSONObject) view.getTag(R.attr.actionBarStyle);
			if(jsonArray==null || j_style==null){
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++)
			{
				View view_radio = DynamicView.createView(null,mContext, j_style);
				// Ids come from the shared DynamicView.mCurrentId counter, which is advanced for
				// each button so ids stay distinct. The tag holds the index as a string, e.g. "0"
				// for the first button.
				view_radio.setId(DynamicView.mCurrentId);
				view_radio.setTag(i+"");
				DynamicView.mCurrentId++;
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				view_radio.setLayoutParams(params);
				// 文字赋值
				if (view_radio instanceof TextView)
				{
					// A non-string item throws ClassCastException, which is caught below and stops
					// the loop; buttons already added stay.
					String text = (String) jsonArray.get(i);
					((TextView) view_radio).setText(text);
				}
				if (view_radio instanceof RadioButton)
				{
					if (i == 0)
					{ // 默认选中第一个
						((RadioButton) view_radio).setChecked(true);
					}
				}
				mRadioGroup.addView(view_radio, i);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 创建view
	 * @param jsonViewName 布局json文件名
	 * @param jsonDataUrl 数据地址
	 */
	public void createView(final Activity context,final String jsonViewName,final String jsonDataUrl ,final Class class1,final
	LoadViewOnListener loadViewOnListener){
		// handler, run and refresh read these fields later, so they are set before any task
		// starts.
		this.mListener=loadViewOnListener;
		this.mContext=context;
		this.clazz = class1;
		this.jsonViewName = jsonViewName;
		this.jsonDataUrl = jsonDataUrl;
		// With a pooled view, success is reported at once and only the data is fetched. Otherwise,
		// with no network only loadFailure fires; with a network, the layout and data downloads
		// start together and handler joins them.
		view = ViewPoolFactory.getInstace().getView(jsonViewName);
		L.d(TAG, "creatView为:jsonViewName:" + jsonViewName + "--jsonDataUrl:" + jsonDataUrl);

		if(view == null){
			L.d(TAG, "no cache view");
			if(!StaticParameter.checkNetWorkInfo(context)){
				if(mListener != null){
					mListener.loadFailure(StaticParameter.check_network);
				}
			}else{
				GetJsonTask getJsonTask = new GetJsonTask(jsonViewName, context, new GetJsonTask.JsonFileCallBask() {
					
					@Override
					public void call(String json_file) {
						Message message = handler.obtainMessage();
						message.what = NEW_VIEW;
						message.obj = json_file;
						handler.sendMessage(message);
					}
				});
				ThreadPoolFactory.getThreadPool().execute(getJsonTask);
				L.d(TAG, "loadData为:" + jsonDataUrl);
				loadData(jsonDataUrl);
			}
		}else{
			L.d(TAG, "have cache view");
			if (loadViewOnListener != null)
			{
				HashMap<String, View> modelMap = (HashMap<String, View>) view.getTag(R.attr.actionBarSize);
				loadViewOnListener.loadSuccess(this,view,modelMap);
			}
			loadData(jsonDataUrl);
		}
	}
	/**
	 * Same flow as createView, but the layout is read from assets with no network check.
	 * jsonDataUrl is not stored, so refresh uses the URL kept from the last createView call.
	 */
	public synchronized void createViewAssets(final Activity context,final String jsonViewName, final String jsonDataUrl, final Class class1, final
	LoadViewOnListener loadViewOnListener){
		this.mListener=loadViewOnListener;
		this.mContext=context;
		this.clazz = class1;
		this.jsonViewName = jsonViewName;
		view = ViewPoolFactory.getInstace().getView(jsonViewName);
		if(view==null){
			GetJsonTaskAssets task=new GetJsonTaskAssets(jsonViewName, context, new GetJsonTaskAssets.JsonFileCallBask() {
				
				@Override
				public void call(String json_file) {
					Message message = handler.obtainMessage();
					message.what = NEW_VIEW;
					message.obj = json_file;
					handler.sendMessage(message);
				}
			});
			ThreadPoolFactory.getThreadPool().execute(task);
			loadData(jsonDataUrl);
		}else{
			if (loadViewOnListener != null)
			{
				HashMap<String, View> modelMap = (HashMap<String, View>) view.getTag(R.attr.actionBarSize);
				loadViewOnListener.loadSuccess(this,view,modelMap);
			}
			loadData(jsonDataUrl);
		}
	}
	/**
	 * Takes the data text directly instead of a URL. The data is posted as a JSON_DATA message
	 * even when the layout cannot be fetched, so handler stores it. It is applied right away for a
	 * pooled view, or once a view is built.
	 */
	public void createView_Data(Activity context,String jsonViewName,String data,Class class1,LoadViewOnListener loadViewOnListener){
		this.mListener=loadViewOnListener;
		this.mContext=context;
		this.clazz=class1;
		this.jsonViewName = jsonViewName;
		view = ViewPoolFactory.getInstace().getView(jsonViewName);
		if(view==null){
			if(!StaticParameter.checkNetWorkInfo(context)){
				if(mListener!=null){
					mListener.loadFailure(StaticParameter.check_network);
				}
			}else{
				GetJsonTask task=new GetJsonTask(jsonViewName, context, new GetJsonTask.JsonFileCallBask() {
					
					@Override
					public void call(String json_file) {
						Message message = handler.obtainMessage();
						message.what = NEW_VIEW;
						message.obj = json_file;
						handler.sendMessage(message);
					}
				});
				ThreadPoolFactory.getThreadPool().execute(task);
			}
		}else{
			if (mListener != null)
			{
				HashMap<String, View> modelMap = (HashMap<String, View>) view.getTag(R.attr.actionBarSize);
				mListener.loadSuccess(this,view,modelMap);
			}
		}
		Message message=handler.obtainMessage();
		message.what=JSON_DATA;
		message.obj=data;
		handler.sendMessage(message);
	}

	/**
	 * A null URL does nothing. Success posts the text as JSON_REFRESH_DATA. Failure posts
	 * JSON_DATA_FAILURE, which reports StaticParameter.network_bad_toast to the listener.
	 */
	public void loadData(String dataUrl){
		if(dataUrl!=null){
			if(!StaticParameter.checkNetWorkInfo(mContext)){
				if(mListener!=null){
					mListener.loadFailure(StaticParameter.check_network);
				}
			}else{
				NetWrokRunnable taskWorker = new NetWrokRunnable(dataUrl, new NetworkCallBack() {
					
					@Override
					public void loadJsonDataSuccess(String jsonString) {
						Message message=handler.obtainMessage();
						message.what=JSON_REFRESH_DATA;
						message.obj=jsonString;
						handler.sendMessage(message);
					}
					
					@Override
					public void loadJsonDataFailure() {
						Message message=handler.obtainMessage();
						message.what=JSON_DATA_FAILURE;
						message.obj=null;
						handler.sendMessage(message);
					}
				});
				ThreadPoolFactory.getThreadPool().execute(taskWorker);
			}
		}
		
	}
	/**
	 * 刷新数据
	 */
	public void refresh(){
		L.i(TAG, "刷新数据");
		// Passing a null listener replaces mListener, so no callbacks follow. If the pool still
		// holds the view for jsonViewName, only the data is reloaded.
		createView(mContext, jsonViewName, jsonDataUrl, clazz,null);
	}
	/**
	 * Writes one scalar value into a view according to its type. A null value, or a view that is
	 * none of the four handled types, is left as is.
	 */
	public void setDataStringType(View view,Object o){
		String value_string;
		if(o==null){
			return;
		}
		value_string=o.toString();
		if (view instanceof ImageView)
		{ // 设置imageview图片
			if (!TextUtils.isEmpty(value_string.trim()))
			{
				ImageLoader mImageLoader = ImageLoader.getInstance();
				if (value_string.startsWith("http://") || value_string.startsWith("https://") || value_string.startsWith("assets://"))
				{
					mImageLoader.displayImage(value_string, (ImageView) view);
				} else if(value_string.startsWith("drawable://")){
					String drawableStr = value_string.substring(value_string.indexOf("//")+2, value_string.length());
					mImageLoader.displayImage("drawable://"+mContext.getResources().getIdentifier(drawableStr, "drawable", 
			    			mContext.getPackageName()), (ImageView) view);
				} else {
					// Any other text is treated as a path relative to StaticParameter.CDN.
					mImageLoader.displayImage(StaticParameter.CDN + value_string, (ImageView) view);
				}

			}
		} else if (view instanceof TextView)
		{
			if (!TextUtils.isEmpty(value_string))
			{
				String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
				if (value_string.matches(regex))
				{ // 链接地址

					if (view instanceof Button)
					{
						view.setTag(R.attr.actionModeBackground, value_string);
					} else
					{
						((TextView) view).setText(value_string);
					}
				} else
				{
					((TextView) view).setText(value_string);
				}
			}
		} else if (view instanceof WebView)
		{
			LanveriaAPI api = LanveriaAPI.getInstance(StaticParameter._context);
			LanveriaAPI.LanveriaData lanveriaData = api.getLanveriaData(StaticParameter._context);
			// For http(s) values the URL loaded is value plus getAPIUrl plus getSerializeUrl; any
			// other value is ignored.
			String url = lanveriaData.getAPIUrl() + lanveriaData.getSerializeUrl();
			if (!TextUtils.isEmpty(value_string) && (value_string.startsWith("http://") || value_string.startsWith("https://")))
			{
				value_string += url;
				((WebView) view).loadUrl(value_string);
			}
		} else if (view instanceof CountdownView)
		{ // 倒计时控件
			if (!TextUtils.isEmpty(value_string))
			{
				try
				{
					// The value must parse as an int and is widened to long for start. Non-numeric
					// text is caught, and the countdown does not start.
					int t = Integer.parseInt(value_string);
					long time = t;
					((CountdownView) view).start(time);
				} catch (Exception e)
				{
					L.d(TAG, "时间错误");
				}
			}
		}
	}
	/**
	 * Turns layout text into the root view. Null text and unparseable JSON both report failure,
	 * and a parse error also deletes the cached layout file through clearInvalidCache.
	 */
	public void run(String jsonViewFile){
		if(jsonViewFile==null){
				if (mListener != null)
				{
					mListener.loadFailure("");
				}
				L.i("json文件为空");
				return;
		}
		
		JSONObject json = null;
		try
		{
			json = new JSONObject(jsonViewFile);
		} catch (JSONException e)
		{
			e.printStackTrace();
			if(mListener!=null){
				mListener.loadFailure(StaticParameter.loading_view_error);
			}
			clearInvalidCache();
		}
		if(json!=null){
			view = DynamicView.createView(null, mContext, json, null, clazz);	
			// A built view is pooled under jsonViewName before the callbacks run, so later create
			// calls for the same name find it there.
			ViewPoolFactory.getInstace().putView(jsonViewName, view);
			// The callbacks, and the cache clearing for a null view, happen only when a listener
			// is set.
			if (mListener != null) {
				if (view != null) {
					L.d(TAG, "加载view成功");
					HashMap<String, View> modelMap = (HashMap<String, View>) view.getTag(R.attr.actionBarSize);
					mListener.loadSuccess(this,view,modelMap);
				} else {
					mListener.loadFailure(StaticParameter.loading_view_error);
					clearInvalidCache();
				}
			}
		}else{
			L.e("json to view", "json转view失败");
		}
	}
}
