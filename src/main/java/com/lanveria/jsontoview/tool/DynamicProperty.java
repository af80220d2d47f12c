package com.lanveria.jsontoview.tool;

import android.view.ViewGroup;

import com.solmelor.data.StaticParameter;

/**
 * Sizes of layout files, given for the standard screen (StaticParameter.standard_width x
 * standard_height) and scaled to this one.
 */
public class DynamicProperty {

	public static final int WIDTH = 0;
	public static final int HEIGHT = 1;

	/**
	 * @param size "fill_parent" / "match_parent", "wrap_content" or a number of standard pixels
	 * @param type WIDTH or HEIGHT: the side the number scales with
	 */
	public static int getRealSize(String size, int type) {
		// Keywords match exactly and in lower case; a null size throws NullPointerException.
		String value = size.trim();
		if (value.equals("fill_parent") || value.equals("match_parent")) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if (value.equals("wrap_content")) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// Any other text throws NumberFormatException.
		float number = Float.parseFloat(value);
		int screen = type == WIDTH ? StaticParameter.screen_width : StaticParameter.screen_height;
		int standard = type == WIDTH ? StaticParameter.standard_width : StaticParameter.standard_height;
		// Float scaling: 100 on a 1280 standard width gives 150 on a 1920 screen; a screen size of
		// 0 leaves the number unscaled.
		return Math.round(screen > 0 ? number * screen / standard : number);
	}
}
