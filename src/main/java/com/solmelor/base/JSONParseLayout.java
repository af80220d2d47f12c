/*
 * Builds Android view trees and background drawables at runtime from images and JSON files in the
 * app's assets, scaling design sizes to the device screen. The constructor stores its Context in a
 * static field that the static drawable getters and every builder read, so an instance must be
 * created before any getter is called, and a later instance replaces that context for all of them.
 * decodeJSONLayout turns a JSON description into a RelativeLayout or LinearLayout holding
 * ImageView, Button and TextView children. getTableScreenView and getSudokuView build fixed popups
 * whose pictures load by URL through Universal Image Loader. Sizes written as "<number>|auto" pass
 * through getRealSize or getMarginSize, which scale from StaticParameter's standard size to its
 * screen size.
 */
package com.solmelor.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.data.StaticParameter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParseLayout {
	/**
	 * Shared by every instance and by the static getters, and null until the first constructor
	 * call.
	 */
	static Context _context;
	
	/**
	 * Besides creating an instance, this sets the context that the static getters use from then
	 * on.
	 */
	public JSONParseLayout(Context context){
		_context = context;
	}
	
	/**
	 * The drawable is stored under the key inputdialog in the shared StaticParameter.bitmap_hash,
	 * so other code can fetch it without building it again. Each call makes a new drawable and
	 * replaces the stored one.
	 */
	public static Drawable getInputDialogBG(){
		Drawable inputDialogBg = new LanveriaInputBitmap(_context,0,0,"image/activity_bg.jpg");
		StaticParameter.bitmap_hash.put("inputdialog", inputDialogBg);
		return inputDialogBg;
	}
	
	public static Drawable getCancelButton(){
		// Cached under cancelbutton. As with the other getters, every call decodes the asset again
		// and overwrites the map entry.
		Bitmap bitmap = getImageFromAssetsFile(_context, "image/01/loading_cancel.png");
		Drawable huodongLayoutTop = new BitmapDrawable(bitmap);
		StaticParameter.bitmap_hash.put("cancelbutton", huodongLayoutTop);
		return huodongLayoutTop;
	}
	
	public static Drawable getHuodongLayoutTop(){
		// getNinePatchChunk supplies the stretch data that NinePatch needs. This line needs a
		// non-null bitmap, so the asset must exist and decode.
		Bitmap bitmap = getImageFromAssetsFile(_context, "image/activity_popu_top.9.png");
		NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
		Drawable huodongLayoutTop = new NinePatchDrawable(ninePatch);
		StaticParameter.bitmap_hash.put("huodongtop", huodongLayoutTop);
		return huodongLayoutTop;
	}
	
	/**
	 * A plain bitmap that does not stretch, cached under huodongbg.
	 */
	public static Drawable getHuodongLayoutBG(){
		Bitmap bitmap = getImageFromAssetsFile(_context, "image/activity_bg.jpg");
		Drawable huodongLayoutBG = new BitmapDrawable(bitmap);
		StaticParameter.bitmap_hash.put("huodongbg", huodongLayoutBG);
		return huodongLayoutBG;
	}
	
	public static Drawable getSubHuodongLayoutBG() {
		Drawable subHuodongLayoutBG;
		// Only these three app ids, compared ignoring case, get the stretchable nine-patch popup
		// background. Any other id gets the fixed bitmap from the plain png. Both results are
		// stored under the same key, subhuodongbg, and appid must be non-null.
		if (StaticParameter.appid.equalsIgnoreCase("1000") || (StaticParameter.appid.equalsIgnoreCase("9300"))|| (StaticParameter.appid.equalsIgnoreCase("9605"))) {
			Bitmap bitmap = getImageFromAssetsFile(_context, "image/activity_popu.9.png");
			NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
			subHuodongLayoutBG = new NinePatchDrawable(ninePatch);
		}else{
			Bitmap bitmap = getImageFromAssetsFile(_context, "image/activity_popu.png");
			subHuodongLayoutBG = new BitmapDrawable(bitmap);
		}
		
		StaticParameter.bitmap_hash.put("subhuodongbg", subHuodongLayoutBG);
		return subHuodongLayoutBG;
	}
	
	/**
	 * Returns null instead of throwing when the asset cannot be opened, because the IOException is
	 * caught and printed. BitmapFactory.decodeStream also returns null for data it cannot decode,
	 * so callers get null in either case.
	 */
	public static Bitmap getImageFromAssetsFile(Context context,String fileName) {
		Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return image;
	}
	
	/**
	 * Builds one container from a JSON asset. The file needs a layout object with width, height,
	 * style and an optional background, plus an item array whose entries each need width, height,
	 * margin and style. Any exception, such as a missing key or a number that fails to parse, is
	 * printed and ends the build. The method then returns whatever container exists at that point.
	 */
	public View decodeJSONLayout(String fileName) {
		View layout = null;
		String jsonText;
		JSONObject jsonObject;
		try {
			InputStream is = _context.getResources().getAssets().open(fileName); 
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			// The bytes are decoded as GBK, so the file must be saved in that encoding for any
			// non-ASCII text to read correctly.
			jsonText = new String(buffer, "GBK");
			is.close();
			
			jsonObject = new JSONObject(jsonText);
			JSONObject element = jsonObject.getJSONObject("layout");
			String width = element.getString("width");
			String height = element.getString("height");
			boolean isRelativeLayout = false;
			boolean isLinearLayout = false;
			String backgroundFileName;
			if (element.has("background")) {
				backgroundFileName = element.getString("background");
			}else{
				backgroundFileName = "";
			}
			// style picks the container type. Any value other than RelativeLayout or LinearLayout
			// leaves layout null and both flags false, and null is what the method returns.
			if (element.getString("style").equalsIgnoreCase("RelativeLayout")) {
				isRelativeLayout = true;
				layout = new RelativeLayout(_context);
			}else if(element.getString("style").equalsIgnoreCase("LinearLayout")){
				isLinearLayout = true;
				layout = new LinearLayout(_context);
			}
			
			int intWidth;
			int intHeight;
			
			// Each dimension accepts four forms: "<n>|auto" scaled to the screen, wrap_content,
			// fill_parent, or a plain pixel count. The auto test runs first and uses contains.
			// With screen_width 1080 and standard_width 720, "300|auto" gives 300*1080/720 = 450.
			if (width.contains("auto")) {
				intWidth = getRealSize(width,0);
			}else if(width.equalsIgnoreCase("wrap_content")){
				intWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			}else if(width.equalsIgnoreCase("fill_parent")){
				intWidth = LinearLayout.LayoutParams.FILL_PARENT;
			}else{
				intWidth = Integer.parseInt(width);
			}
			
			if (height.contains("auto")) {
				intHeight = getRealSize(height,1);
			}else if(height.equalsIgnoreCase("wrap_content")){
				intHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
			}else if(height.equalsIgnoreCase("fill_parent")){
				intHeight = LinearLayout.LayoutParams.FILL_PARENT;
			}else{
				intHeight = Integer.parseInt(height);
			}
			
			if (isRelativeLayout) {
				LayoutParams lp = new RelativeLayout.LayoutParams(intWidth, 
						intHeight);
				layout.setLayoutParams(lp);
			}else if(isLinearLayout){
				LayoutParams lp = new LinearLayout.LayoutParams(intWidth, 
						intHeight);
				layout.setLayoutParams(lp);
			}
			
			// An absent or empty background key leaves the container without a background
			// drawable.
			if (backgroundFileName.length() > 0) {
				Bitmap bitmap = getImageFromAssetsFile(_context, backgroundFileName);
				layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			// Children are added in array order. A RelativeLayout therefore draws later items over
			// earlier ones, and a LinearLayout places them after earlier ones.
			JSONArray jsonArray = jsonObject.getJSONArray("item");
			for (int i = 0; i < jsonArray.length(); i++) {
				element = jsonArray.getJSONObject(i);
				int intItemWidth = 0;
				int intItemHeight = 0;
				String itemWidth = element.getString("width");
				String itemHeight = element.getString("height");
				
				// The slots follow setMargins order: left, top, right, bottom. An empty margin
				// array leaves all four at zero, and a shorter array leaves the missing trailing
				// slots at Java's default of zero. More than four entries would index past the
				// array and end the build through the catch.
				int margin[] = new int[4];
				JSONArray margins = element.getJSONArray("margin");
				if (margins.length() != 0) {
					for (int j = 0; j < margins.length(); j++) {
						if (margins.getString(j).contains("auto")) {
							// j is passed so that left and right scale by width and top and bottom
							// scale by height. "20|auto" in slot 1, with screen_height 1920 and
							// standard_height 1280, becomes 20*1920/1280 = 30.
							margin[j] = getMarginSize(margins.getString(j), j);
						}else{
							margin[j] = Integer.parseInt(margins.getString(j));
						}
					}
				}else{
					margin[0] = 0;
					margin[1] = 0;
					margin[2] = 0;
					margin[3] = 0;
				}
				
				if (StaticParameter.screen_width <= 1920 && StaticParameter.screen_width > 1280) {
					StaticParameter.appid.equalsIgnoreCase("9802");
				}
				
				ViewGroup.MarginLayoutParams lp = null;
				// Size parsing is repeated for each container kind so that each item carries the
				// LayoutParams class of the parent it is added to. Margins are applied the same
				// way in both branches.
				if (isRelativeLayout) {
					if (itemWidth.contains("auto")) {
						intItemWidth = getRealSize(itemWidth,0);
					}else if(itemWidth.equalsIgnoreCase("wrap_content")){
						intItemWidth = LayoutParams.WRAP_CONTENT;
					}else if(itemWidth.equalsIgnoreCase("fill_parent")){
						intItemWidth = LayoutParams.FILL_PARENT;
					}else{
						intItemWidth = Integer.parseInt(itemWidth);
					}
					
					if (itemHeight.contains("auto")) {
						intItemHeight = getRealSize(itemHeight,1);
					}else if(itemHeight.equalsIgnoreCase("wrap_content")){
						intItemHeight = LayoutParams.WRAP_CONTENT;
					}else if(itemHeight.equalsIgnoreCase("fill_parent")){
						intItemHeight = LayoutParams.FILL_PARENT;
					}else{
						intItemHeight = Integer.parseInt(itemHeight);
					}

					lp = new RelativeLayout.LayoutParams(intItemWidth, 
							intItemHeight);
					lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
				}else if(isLinearLayout){
					if (itemWidth.contains("auto")) {
						intItemWidth = getRealSize(itemWidth,0);
					}else if(itemWidth.equalsIgnoreCase("wrap_content")){
						intItemWidth = LayoutParams.WRAP_CONTENT;
					}else if(itemWidth.equalsIgnoreCase("fill_parent")){
						intItemWidth = LayoutParams.FILL_PARENT;
					}else{
						intItemWidth = Integer.parseInt(itemWidth);
					}
					
					if (itemHeight.contains("auto")) {
						intItemHeight = getRealSize(itemHeight,1);
					}else if(itemHeight.equalsIgnoreCase("wrap_content")){
						intItemHeight = LayoutParams.WRAP_CONTENT;
					}else if(itemHeight.equalsIgnoreCase("fill_parent")){
						intItemHeight = LayoutParams.FILL_PARENT;
					}else{
						intItemHeight = Integer.parseInt(itemHeight);
					}

					lp = new LinearLayout.LayoutParams(intItemWidth, 
							intItemHeight);
					lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
				}
				
				View item = null;
				// style chooses the child widget. A value matching none of the three names leaves
				// item null.
				if(element.getString("style").equalsIgnoreCase("ImageView")){
					item = new ImageView(_context);
					item.setLayoutParams(lp);
					// src is an asset path, and it loads synchronously on the calling thread like
					// every other asset in this class.
					String src = element.getString("src");
					
					Bitmap bitmap = getImageFromAssetsFile(_context, src);
					((ImageView) item).setImageBitmap(bitmap);
					element.getBoolean("animation");
				}else if(element.getString("style").equalsIgnoreCase("Button")){
					String text;
					String buttonFileName;
					item = new Button(_context);
					item.setLayoutParams(lp);
					
					// Background and text are both optional for a Button. An absent key or an
					// empty string keeps the platform default background or an empty label.
					if (element.has("background")) {
						buttonFileName = element.getString("background");
					}else{
						buttonFileName = "";
					}
					if (buttonFileName.length() > 0) {
						Bitmap bitmap = getImageFromAssetsFile(_context, buttonFileName);
						item.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					
					if (element.has("text")) {
						text = element.getString("text");
					}else{
						text = "";
					}
					if (text.length() > 0) {
						((Button) item).setText(text);
					}
				}else if(element.getString("style").equalsIgnoreCase("TextView")){
					item = new TextView(_context);
					item.setLayoutParams(lp);
					int size;
					
					// The value goes to setTextSize, which treats it as scaled pixels (sp), so the
					// default of 12 follows the user's font-size setting.
					if (element.has("size")) {
						size = element.getInt("size");
					}else{
						// 未设置值默认为12
						size = 12;
					}
					((TextView) item).setTextSize(size);
					int color;
					if (element.has("color")) {
						// color is a three-element array of red, green and blue, each expected in
						// 0 to 255. Color.rgb packs them with full alpha, so [255,0,0] becomes
						// opaque red.
						JSONArray rgb = element.getJSONArray("color");
						color = Color.rgb(rgb.getInt(0), rgb.getInt(1), rgb.getInt(2));
					}else{
						// 未设置值默认为黑色
						color = Color.BLACK;
					}
					((TextView) item).setTextColor(color);
					
					element.getString("text");
					((TextView) item).setText(StaticParameter.loading);
					
					// Only left and right are recognised by name. Any other value, including
					// center or a misspelling, centres the text both horizontally and vertically.
					if (element.has("gravity")) {
						String gravity = element.getString("gravity");
						int g;
						if (gravity.equalsIgnoreCase("left")) {
							g = Gravity.LEFT;
						}else if(gravity.equalsIgnoreCase("right")){
							g = Gravity.RIGHT;
						}else{
							g = Gravity.CENTER;
						}
						((TextView) item).setGravity(g);

					}
				}	
				
				// Any container that is not a RelativeLayout takes this branch and is treated as a
				// LinearLayout.
				if (isRelativeLayout) {
					((RelativeLayout) layout).addView(item);
				}else{
					((LinearLayout) layout).addView(item);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return layout;
	}

	/**
	 * Turns a design-size string of the form "<number>|auto" into pixels for the current screen.
	 * Only the text before the last '|' is parsed. With no '|' the parsed text is empty and
	 * parseInt throws. axis 0 scales by width, 1 by height, and any other value returns 0.
	 */
	public int getRealSize(String value,int axis){
		int id = 0;
		int size = 0;
		// Records the position of the last '|'. For "570|auto" that is 3, and substring(0, 3)
		// gives "570".
		for (int j = 0; j < value.length(); j++) {
			if (value.charAt(j) == '|') {
				id = j;
			}
		}
		
		value = value.substring(0, id);
		int size_temp = Integer.parseInt(value);
		
		switch (axis) {
		case 0:
			// Multiplying before dividing means integer truncation happens only once. With screen
			// 1080 and standard 720, 61 becomes 65880/720 = 91, whereas dividing first would give
			// 61*(1080/720) = 61*1 = 61. The standard sizes must be non-zero, or integer division
			// throws ArithmeticException.
			size = size_temp * StaticParameter.screen_width / StaticParameter.standard_width;
			break;
		case 1:
			size = size_temp * StaticParameter.screen_height / StaticParameter.standard_height;
			break;

		default:
			break;
		}
		return size;
	}
	
	/**
	 * Parses the same way as getRealSize, but id is the setMargins slot: 0 and 2 (left, right)
	 * scale by width, 1 and 3 (top, bottom) scale by height, and any other id returns 0. Without a
	 * '|', the substring is empty, so a plain "15" throws NumberFormatException.
	 */
	public int getMarginSize(String value,int id){
		int size = 0;
		int size_temp = 0;
		int index = 0;
		for (int j = 0; j < value.length(); j++) {
			if (value.charAt(j) == '|') {
				index = j;
			}
		}
		
		value = value.substring(0, index);
		size_temp = Integer.parseInt(value);
		switch (id) {
		case 0:
		case 2:
			size = size_temp * StaticParameter.screen_width / StaticParameter.standard_width;
			break;
		case 1:
		case 3:
			size = size_temp * StaticParameter.screen_height / StaticParameter.standard_height;
			break;

		default:
			break;
		}
		
		return size;
	}
	

	/**
	 * Builds a fixed popup. An outer RelativeLayout of 570 by 570 design units, pushed 375 units
	 * in from the left, holds a 532-unit body placed 40 units below its top. A close icon sits 515
	 * units in, where it overlaps the body's upper-right corner. Only the url key of jsonObject is
	 * read.
	 */
	public View getTableScreenView(JSONObject jsonObject){
		View layout = null;
		RelativeLayout relativeLayout = new RelativeLayout(_context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getRealSize("570|auto",0),
				getRealSize("570|auto",1));
		lp.setMargins(getMarginSize("375|auto", 0), 0, 0, 0);
		relativeLayout.setLayoutParams(lp);
		// Assigned before the try, so any failure inside still returns this outer container, empty
		// if the failure comes before the final addView calls.
		layout = relativeLayout;
		try {
			RelativeLayout rl_body = new RelativeLayout(_context);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					getRealSize("532|auto",0),
					getRealSize("532|auto",1));
			lp1.setMargins(0, getMarginSize("40|auto", 1), 0, 0);
			rl_body.setLayoutParams(lp1);
			
			rl_body.setBackgroundDrawable(bitmapToDrawable(getImageFromAssetsFile(_context, "image/tablescreen_bg.png")));
			
			ImageView imageView_close = new ImageView(_context);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					getRealSize("61|auto",0),
					getRealSize("61|auto",0));
			lp2.setMargins(getMarginSize("515|auto", 0), 0, 0, 0);
			imageView_close.setLayoutParams(lp2);
			
			imageView_close.setImageBitmap(getImageFromAssetsFile(_context, "image/tablescreen_close.png"));
			
			ImageView imageView = new ImageView(_context);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					getRealSize("500|auto",0),
					getRealSize("500|auto",1));
			// Inset 18 units from the left and 15 from the top, the 500-unit image sits inside the
			// frame of the 532-unit body.
			lp3.setMargins(getMarginSize("18|auto", 0), getMarginSize("15|auto", 1), 0, 0);
			imageView.setLayoutParams(lp3);
			
			// ImageLoader is a process-wide singleton that must be initialised with a
			// configuration before displayImage is called. displayImage returns at once and fills
			// the view when loading finishes, so the popup can appear before its picture.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jsonObject.getString("url"), imageView);
			
			rl_body.addView(imageView);
			
			// The close icon is added after the body so that RelativeLayout draws it on top where
			// the two overlap.
			relativeLayout.addView(rl_body);
			relativeLayout.addView(imageView_close);
			layout = relativeLayout;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return layout;
	}
	
	/**
	 * Builds a fixed 610 by 712 unit popup whose vertical body holds three rows of three cells,
	 * separated by two thin strips. Every cell shows the same url image and the same text from
	 * jsonObject, so both keys must be present or the build stops at the first missing one. The
	 * close icon sits 548 units in and overlaps the body's top-right corner.
	 */
	public View getSudokuView(JSONObject jsonObject){
		View layout = null;

		RelativeLayout relativeLayout = new RelativeLayout(_context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getRealSize("610|auto",0),
				getRealSize("712|auto",1));
		
		lp.setMargins(getMarginSize("350|auto", 0), 0, 0, 0);
		relativeLayout.setLayoutParams(lp);
		// Set before the try, so a failure returns the outer container without its body.
		layout = relativeLayout;
		
		try {
			LinearLayout ll_body = new LinearLayout(_context);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					getRealSize("580|auto",0),
					getRealSize("682|auto",1));
			
			// The body's 30-unit top gap, combined with the close icon's top margin of 0, lets the
			// icon reach above the body's edge.
			lp1.setMargins(0, getMarginSize("30|auto", 1), 0, 0);
			ll_body.setLayoutParams(lp1);
			ll_body.setOrientation(LinearLayout.VERTICAL);
			ll_body.setBackgroundDrawable(bitmapToDrawable(getImageFromAssetsFile(_context, "image/sudoku_bg.png")));
			
			ImageView imageView_close = new ImageView(_context);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					getRealSize("60|auto",0),
					getRealSize("59|auto",1));
			lp2.setMargins(getMarginSize("548|auto", 0), 0, 0, 0);
			imageView_close.setLayoutParams(lp2);
			
			imageView_close.setImageBitmap(getImageFromAssetsFile(_context, "image/sudoku_close.png"));
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			
			// First row: 500 units wide, inset 40 from the left and 30 from the top, with a height
			// that follows its cells.
			LinearLayout ll_item = new LinearLayout(_context);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					getRealSize("500|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp3.setMargins(getMarginSize("40|auto", 0), getMarginSize("30|auto", 1), 0, 0);
			ll_item.setLayoutParams(lp3);
			ll_item.setOrientation(LinearLayout.HORIZONTAL);
			
			// Each cell is a vertical column holding a 130-unit square image with a text label
			// below it. The second and third cells each get a 58-unit left margin that separates
			// them from the cell before.
			LinearLayout ll_item_one = new LinearLayout(_context);
			LayoutParams lp4 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			ll_item_one.setLayoutParams(lp4);
			ll_item_one.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView = new ImageView(_context);
			LayoutParams lp5 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView.setLayoutParams(lp5);
			imageLoader.displayImage(jsonObject.getString("url"), imageView);
			
			TextView textView = new TextView(_context);

			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			// In a vertical LinearLayout only the horizontal part of layout gravity applies, so
			// the label is centred across the 130-unit column.
			lp6.gravity = Gravity.CENTER;
			textView.setLayoutParams(lp6);
			
			textView.setText(jsonObject.getString("text"));
			
			ll_item_one.addView(imageView);
			ll_item_one.addView(textView);
			
			LinearLayout ll_item_two = new LinearLayout(_context);
			LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp7.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			ll_item_two.setLayoutParams(lp7);
			
			ll_item_two.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView1 = new ImageView(_context);
			LayoutParams lp8 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView1.setLayoutParams(lp8);
			imageLoader.displayImage(jsonObject.getString("url"), imageView1);
			
			TextView textView1 = new TextView(_context);
			LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp9.gravity = Gravity.CENTER;
			textView1.setLayoutParams(lp9);
			
			textView1.setText(jsonObject.getString("text"));
			
			ll_item_two.addView(imageView1);
			ll_item_two.addView(textView1);
			
			LinearLayout ll_item_three = new LinearLayout(_context);
			LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp10.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			ll_item_three.setLayoutParams(lp10);
			ll_item_three.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView2 = new ImageView(_context);
			LayoutParams lp11 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView2.setLayoutParams(lp11);
			imageLoader.displayImage(jsonObject.getString("url"), imageView2);
			
			TextView textView2 = new TextView(_context);
			LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp12.gravity = Gravity.CENTER;
			textView2.setLayoutParams(lp12);
			
			textView2.setText(jsonObject.getString("text"));
			
			ll_item_three.addView(imageView2);
			ll_item_three.addView(textView2);
			
			ll_item.addView(ll_item_one);
			ll_item.addView(ll_item_two);
			ll_item.addView(ll_item_three);
			
			// Divider strip of 497 by 2 units with 30 units of margin above and below. Slot 3 is
			// the bottom margin, so getMarginSize scales it by height.
			ImageView imageView_1 = new ImageView(_context);
			LinearLayout.LayoutParams lp12_1 = new LinearLayout.LayoutParams(
					getRealSize("497|auto",0),
					getRealSize("2|auto",1));
			
			lp12_1.setMargins(getMarginSize("40|auto", 0), getMarginSize("30|auto", 1), 0, getMarginSize("30|auto", 3));
			imageView_1.setLayoutParams(lp12_1);
			imageView_1.setImageBitmap(getImageFromAssetsFile(_context, "image/sudoku_close.png"));
			
			// The second row repeats the first row's layout but has no top margin, because the
			// divider above already supplies that gap.
			LinearLayout ll_item_1 = new LinearLayout(_context);
			LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(
					getRealSize("500|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp13.setMargins(getMarginSize("40|auto", 0), 0, 0, 0);
			ll_item_1.setLayoutParams(lp13);
			ll_item_1.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout ll_item_one_1 = new LinearLayout(_context);
			LayoutParams lp14 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			ll_item_one_1.setLayoutParams(lp14);
			ll_item_one_1.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView_1_1 = new ImageView(_context);
			LayoutParams lp15 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView_1_1.setLayoutParams(lp15);
			imageLoader.displayImage(jsonObject.getString("url"), imageView_1_1);
			
			TextView textView_1_1 = new TextView(_context);
			LinearLayout.LayoutParams lp16 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp16.gravity = Gravity.CENTER;
			textView_1_1.setLayoutParams(lp16);
			
			textView_1_1.setText(jsonObject.getString("text"));
			
			ll_item_one_1.addView(imageView_1_1);
			ll_item_one_1.addView(textView_1_1);
			
			LinearLayout ll_item_two_1 = new LinearLayout(_context);
			LinearLayout.LayoutParams lp17 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp17.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			ll_item_two_1.setLayoutParams(lp17);
			
			ll_item_two_1.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView1_1 = new ImageView(_context);
			LayoutParams lp18 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView1_1.setLayoutParams(lp18);
			imageLoader.displayImage(jsonObject.getString("url"), imageView1_1);
			
			TextView textView1_1 = new TextView(_context);
			LinearLayout.LayoutParams lp19 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp19.gravity = Gravity.CENTER;
			textView1_1.setLayoutParams(lp19);
			
			textView1_1.setText(jsonObject.getString("text"));
			
			ll_item_two_1.addView(imageView1_1);
			ll_item_two_1.addView(textView1_1);
			
			LinearLayout ll_item_three_1 = new LinearLayout(_context);
			LinearLayout.LayoutParams lp20 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp20.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			ll_item_three_1.setLayoutParams(lp20);
			ll_item_three_1.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView2_1 = new ImageView(_context);
			LayoutParams lp21 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView2_1.setLayoutParams(lp21);
			imageLoader.displayImage(jsonObject.getString("url"), imageView2_1);
			
			TextView textView2_1 = new TextView(_context);
			LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp22.gravity = Gravity.CENTER;
			textView2_1.setLayoutParams(lp22);
			
			textView2_1.setText(jsonObject.getString("text"));
			
			ll_item_three_1.addView(imageView2_1);
			ll_item_three_1.addView(textView2_1);
			
			ll_item_1.addView(ll_item_one_1);
			ll_item_1.addView(ll_item_two_1);
			ll_item_1.addView(ll_item_three_1);
			
			// Second divider, with the same size and margins as the first.
			ImageView imageView_2 = new ImageView(_context);
			LinearLayout.LayoutParams lp12_2 = new LinearLayout.LayoutParams(
					getRealSize("497|auto",0),
					getRealSize("2|auto",1));
			
			lp12_2.setMargins(getMarginSize("40|auto", 0), getMarginSize("30|auto", 1), 0, getMarginSize("30|auto", 3));
			imageView_2.setLayoutParams(lp12_2);
			imageView_2.setImageBitmap(getImageFromAssetsFile(_context, "image/sudoku_close.png"));
			
			// Third row, built the same way as the second.
			LinearLayout ll_item_2 = new LinearLayout(_context);
			LinearLayout.LayoutParams lp23 = new LinearLayout.LayoutParams(
					getRealSize("500|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp23.setMargins(getMarginSize("40|auto", 0), 0, 0, 0);
			ll_item_2.setLayoutParams(lp23);
			ll_item_2.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout ll_item_one_2 = new LinearLayout(_context);
			LayoutParams lp24 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			ll_item_one_2.setLayoutParams(lp24);
			ll_item_one_2.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView_1_2 = new ImageView(_context);
			LayoutParams lp25 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView_1_2.setLayoutParams(lp25);
			imageLoader.displayImage(jsonObject.getString("url"), imageView_1_2);
			
			TextView textView_1_2 = new TextView(_context);
			LinearLayout.LayoutParams lp26 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp26.gravity = Gravity.CENTER;
			textView_1_2.setLayoutParams(lp26);
			
			textView_1_2.setText(jsonObject.getString("text"));
			
			ll_item_one_2.addView(imageView_1_2);
			ll_item_one_2.addView(textView_1_2);
			
			LinearLayout ll_item_two_2 = new LinearLayout(_context);
			LinearLayout.LayoutParams lp27 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp27.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			ll_item_two_2.setLayoutParams(lp27);
			
			ll_item_two_2.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView1_2 = new ImageView(_context);
			LayoutParams lp28 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView1_2.setLayoutParams(lp28);
			imageLoader.displayImage(jsonObject.getString("url"), imageView1_2);
			
			TextView textView1_2 = new TextView(_context);
			LinearLayout.LayoutParams lp29 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp29.gravity = Gravity.CENTER;
			textView1_2.setLayoutParams(lp29);
			
			textView1_2.setText(jsonObject.getString("text"));
			
			ll_item_two_2.addView(imageView1_2);
			ll_item_two_2.addView(textView1_2);
			
			LinearLayout ll_item_three_2 = new LinearLayout(_context);
			LinearLayout.LayoutParams lp30 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					LayoutParams.WRAP_CONTENT);
			
			lp30.setMargins(getMarginSize("58|auto", 0), 0, 0, 0);
			ll_item_three_2.setLayoutParams(lp30);
			ll_item_three_2.setOrientation(LinearLayout.VERTICAL);
			
			ImageView imageView2_2 = new ImageView(_context);
			LayoutParams lp31 = new LinearLayout.LayoutParams(
					getRealSize("130|auto",0),
					getRealSize("130|auto",1));
			
			imageView2_2.setLayoutParams(lp31);
			imageLoader.displayImage(jsonObject.getString("url"), imageView2_2);
			
			TextView textView2_2 = new TextView(_context);
			LinearLayout.LayoutParams lp32 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			lp32.gravity = Gravity.CENTER;
			textView2_2.setLayoutParams(lp32);
			
			textView2_2.setText(jsonObject.getString("text"));
			
			ll_item_three_2.addView(imageView2_2);
			ll_item_three_2.addView(textView2_2);
			
			ll_item_2.addView(ll_item_one_2);
			ll_item_2.addView(ll_item_two_2);
			ll_item_2.addView(ll_item_three_2);
			
			// The order of these addView calls sets the vertical order: row, divider, row,
			// divider, row.
			ll_body.addView(ll_item);
			ll_body.addView(imageView_1);
			ll_body.addView(ll_item_1);
			ll_body.addView(imageView_2);
			ll_body.addView(ll_item_2);
			
			// The close icon is added after the body so it draws above the body where they
			// overlap.
			relativeLayout.addView(ll_body);
			relativeLayout.addView(imageView_close);
			layout = relativeLayout;
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return layout;
	}
	
    /**
     * Wraps the bitmap with the BitmapDrawable constructor that takes no Resources, so the
     * drawable uses the default density instead of the screen's.
     */
    public Drawable bitmapToDrawable(Bitmap bitmap){
    	return new BitmapDrawable(bitmap);
    }
}
