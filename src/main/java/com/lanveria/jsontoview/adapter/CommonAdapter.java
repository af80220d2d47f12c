/*
 * Binds a JSONArray of items to list rows that are built from one JSON layout template.
 * refreshData swaps in the array and notifies the list. getView then reads each item as a JSON
 * object, a JSON array or a string, builds a row from the template and walks the template's
 * key-to-view map, copying each matching value into its view through setDataStringType. A nested
 * object can instead set an action, enable state, visibility or value on a single view, and an
 * item-level "action" is bound to the whole row.
 */
package com.lanveria.jsontoview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.R;
import com.lanveria.jsontoview.action.BaseAction;
import com.lanveria.jsontoview.action.BaseActionHelper;
import com.lanveria.jsontoview.tool.DynamicView;
import com.lanveria.jsontoview.util.L;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAdapter extends BaseAdapter {
	private static final String TAG = "CommonAdapter";

	/**
	 * Layout template handed to DynamicView for every row.
	 */
	JSONObject jsonItem;
	/**
	 * Stays null until refreshData is called, so getCount reports 0 before then.
	 */
	JSONArray data_arr;
	Context context;

	public CommonAdapter(Context context, JSONObject item) {
		this.context = context;
		this.jsonItem = item;
	}
	@Override
	public int getCount() {
		if (data_arr != null) {
			return data_arr.length();
		} else {
			return 0 ;
		}
	}

	@Override
	public Object getItem(int position) {
		// An index outside the array makes get throw JSONException, which is printed and turned
		// into null.
		try {
			return data_arr.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tries object first, then array, then string; if all three fail, itemObj stays null and
		// the row is returned with no data bound.
		Object itemObj = null ;
		try {
			itemObj = data_arr.getJSONObject(position);
		} catch (JSONException e1) {
			
			try {
				itemObj = data_arr.getJSONArray(position);
			} catch (JSONException e2) {
				try {
					itemObj = data_arr.getString(position);
				} catch (JSONException e3) {
				}
			}
		}
		// a recycled row would keep the last item's text, images and states where this item has
		// none: each row is built anew from its template
		convertView = null;
		if (convertView == null) {
			if (jsonItem != null) {
				convertView = DynamicView.createView(null, context, jsonItem);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				Log.e(TAG, "json to view  json转view失败");
			}
		}
		{
			// The template view keeps, under this tag, a map from each data key to the child view
			// that shows it.
			HashMap<String, View> viewHashMap = (HashMap<String, View>) convertView
					.getTag(R.attr.actionBarSize);
			Set<Map.Entry<String, View>> viewSet = viewHashMap.entrySet();
			Iterator<Map.Entry<String, View>> itr = viewSet.iterator();
			if (itemObj != null) {
				while (itr.hasNext()) {
					Map.Entry<String, View> entry = itr.next();
					String key = entry.getKey();
					View v = entry.getValue();
					Object value = null;
					if (itemObj instanceof JSONObject) {
						JSONObject itemobj_jsonobj = (JSONObject) itemObj;
						// A key the item lacks leaves value null, so that view keeps what the
						// template gave it.
						if (itemobj_jsonobj.has(key)) {
							try {
								value = itemobj_jsonobj.get(key);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (itemObj instanceof JSONArray) {
						JSONArray itemobj_jsonarr = (JSONArray) itemObj;
						int index = 0 ;
						try {
							// Here the key is read as a position, so key "2" binds the item's
							// third element; a non-numeric key throws, is printed and leaves value
							// null, so the view is skipped.
							index = Integer.parseInt(key);
							value = itemobj_jsonarr.get(index);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A plain string item is written into every mapped view.
						value = itemObj;
					}
					if (value == null) {
						continue;
					}
					// A nested object configures the view rather than being shown: "action" binds
					// a handler, "enable" and "visible" set state (false uses GONE, which frees
					// the space), and "value" is shown as text or an image.
					if (value instanceof JSONObject) {
						JSONObject childObj = (JSONObject) value;
						if (childObj != null) {
							if (childObj.has("action")) {
								L.d("设置动作：" + key + " value:"
										+ childObj.toString());
								JSONObject action = childObj
										.optJSONObject("action");
								if (action != null) {
									BaseActionHelper.applyAction(v,
											new BaseAction(action));
								}
							}
							if (childObj.has("enable")) {
								v.setEnabled(childObj.optBoolean("enable"));
							}
							if (childObj.has("visible")) {
								boolean visible = childObj.optBoolean("visible");
								if (visible) {
									v.setVisibility(View.VISIBLE);
								} else {
									v.setVisibility(View.GONE);
								}
							}
							if (childObj.has("value")) {
								setDataStringType(v,
										childObj.optString("value"));
							}
						}
					} else {
						// Any other value is shown through toString, so the number 5 becomes "5"
						// and a boolean becomes "true".
						setDataStringType(v, value.toString());
					}
				}
				// Clears any listener first; if the item is not a JSON object or has no "action",
				// the lookup throws and the row is left without a click handler.
				convertView.setOnClickListener(null);
				try {
					JSONObject objSelf = null;
					if(itemObj instanceof JSONObject){
						objSelf = (JSONObject) itemObj;
					}
					JSONObject action = objSelf.getJSONObject("action");
					if (action != null) {
						BaseActionHelper.applyAction(convertView,
								new BaseAction(action));
					}
				} catch (Exception e) {
					convertView.setOnClickListener(null);
				}
			}
		}
		return convertView;
	}

	/**
	 * Replaces the whole data set and asks the list to redraw; null empties the list.
	 */
	public void refreshData(JSONArray p) {
		this.data_arr = p;
		notifyDataSetChanged();
	}

	/** 设置 数据格式为 字符串类型（显示图片，设置显示框文字等功能 */
	public void setDataStringType(final View control, String str) {
		if (str == null) {
			return;
		}
		if (control instanceof ImageView) {
			// Blank strings leave the image unchanged.
			if (!TextUtils.isEmpty(str.trim())) {
				ImageLoader loader = ImageLoader.getInstance();
				// Full URLs and asset paths go to the image loader as they are.
				if (str.startsWith("http://") || str.startsWith("https://") || str.startsWith("assets://")) {
					loader.displayImage(str, (ImageView) control);
				} else if(str.startsWith("drawable://")){
					String key = str.substring(str.indexOf("//") + 2, str.length());
					loader.displayImage("drawable://"+control.getResources().getIdentifier(key, "drawable", control.getContext().getPackageName()), (ImageView) control);
				}else {
					// Any other string is taken as a path under StaticParameter.CDN.
					loader.displayImage(StaticParameter.CDN + str,
							(ImageView) control);
				}
			}
		} else if (control instanceof TextView) {
			// Empty text keeps the previous text; subclasses such as Button also land here.
			if (!TextUtils.isEmpty(str)) {
				((TextView) control).setText(str);
			}
		} else if (control instanceof WebView) {
			LanveriaAPI.LanveriaData lanveriaData = LanveriaAPI.getInstance(StaticParameter._context)
					.getLanveriaData(StaticParameter._context);
			// The API URL and the serialize URL are appended to the page address before loading;
			// addresses other than http or https are not loaded.
			String sign = lanveriaData.getAPIUrl() + lanveriaData.getSerializeUrl();
			if (!TextUtils.isEmpty(str) && (str.startsWith("http://") || str.startsWith("https://"))) {
				((WebView) control).loadUrl(str + sign);
			}
		}
	}

}
