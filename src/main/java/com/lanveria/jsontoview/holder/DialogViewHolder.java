package com.lanveria.jsontoview.holder;

import android.view.View;

/**
 * The views of a dialog layout its code looks up: DynamicView fills each field with the view
 * whose tag is the field's name.
 */
public class DialogViewHolder {
	/**
	 * The field name must equal the view's tag, and stay public, since DynamicView finds it with
	 * getField.
	 */
	public View dialog_cancel;
}
