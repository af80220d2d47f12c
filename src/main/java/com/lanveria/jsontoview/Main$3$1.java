package com.lanveria.jsontoview;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.jsontoview.util.Constants;
import com.solmelor.data.StaticParameter;

 /**
  * Back-key listener with the same double-press rule as the one in loaddingStartSDK: 0 is
  * ACTION_DOWN and 4 is KEYCODE_BACK.
  */
 class Main$3$1 implements DialogInterface.OnKeyListener {
	 final Main$3 outer;

	 Main$3$1(Main$3 parent) {
		 this.outer = parent;
	 }

	 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 if(event.getAction() == 0 && keyCode == 4) {
			 if(!StaticParameter.is_close_huodong) {
				 // Presses more than 2000 ms apart only restart the timer and show the toast.
				 if(System.currentTimeMillis() - StaticParameter.keyTime > 2000L) {
					 StaticParameter.keyTime = System.currentTimeMillis();
					 Toast.makeText(Main.mContext, StaticParameter.close_webview_toast, 0).show();
				 } else {
					 Constants.close();
				 }
			 } else {
				 Constants.close();
			 }

			 return true;
		 } else {
			 return false;
		 }
	 }
 }
