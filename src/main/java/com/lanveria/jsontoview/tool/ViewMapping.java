/*
 * Turns a JSON widget definition into an Android view. The constructor reads the "name" and
 * "layout" fields into enums, and missing or unknown values fall back to NO_VALID instead of
 * throwing. getWidgetName maps the name to a fully qualified class name, and reflexView loads that
 * class and calls its Context constructor with the stored context.
 */
package com.lanveria.jsontoview.tool;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * name 对应控件类名，layout 对应布局类型
 */
public class ViewMapping
{


	public enum NAME
	{
		RelativeLayout, 		 ////////////////1,xml布局
		LinearLayout,
		FrameLayout,
		RadioGroup,
		WebView,
		ListView,			////////////////2,列表类型
		GridView,
		RecyclerView,
		TextView,
		EditText,
		Button,				////////////////3,子view
		ImageView,
		RadioButton,
		ImageButton,
		NO_VALID
	}
	public enum LAYOUT
	{
		NO_VALID
	}
	private static final String TAG = "ViewMapping";
	public Context context;
	public NAME name;
	public LAYOUT layout;
	/**
	 * The name must match a constant exactly after trimming, so case matters. The layout is
	 * upper-cased first, but LAYOUT holds only NO_VALID, so layout always ends as NO_VALID.
	 */
	public ViewMapping(JSONObject definition,Context context)
	{
		this.context=context;
		try
		{
			String nameString = definition.getString("name").trim();
			name = NAME.valueOf(nameString);
		} catch (Exception e)
		{
			name = NAME.NO_VALID;
		}
		try
		{
			String layoutString = definition.getString("layout").toUpperCase().trim();
			layout = LAYOUT.valueOf(layoutString);
		} catch (Exception layoutError)
		{
			layout = LAYOUT.NO_VALID;
		}
	}
	/**
	 * Matches by substring, so "MyWebView" also gives the BaseWebView class. A name that matches
	 * none of the three comes back trimmed.
	 */
	public static String getName(String name){
		String temp=name.trim();
		if(temp.contains("RecyclerView")){
			return "android.support.v7.widget.RecyclerView";
		}else if(temp.contains("CountdownView")){
			return "com.lanveria.jsontoview.widget.CountdownView";
		}else if(temp.contains("WebView")){
			return "com.lanveria.jsontoview.widget.BaseWebView";
		}
		
		return temp;
	}
	public String getWidgetName(){
		if(name.equals(NAME.RecyclerView)){
			return "android.support.v7.widget.RecyclerView";
		}else if(name.equals(NAME.WebView)){
			return "com.lanveria.jsontoview.widget.BaseWebView";
		}
		// Other constants become android.widget classes, e.g. TextView gives
		// android.widget.TextView and NO_VALID gives android.widget.NO_VALID.
		return "android.widget."+name;
	}
	public View reflexView() throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException,
			InvocationTargetException, InstantiationException
	{
		Class mClass = Class.forName(getWidgetName());
		Constructor con_name = mClass.getConstructor(new Class[] { Context.class });
		return (View) con_name.newInstance(context);
	}
}
