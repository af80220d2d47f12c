package com.lanveria.jsontoview;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.jsontoview.util.Constants;
import com.solmelor.data.StaticParameter;

 /**
  * Same Back-key handling as Main$3$1: the first press warns, and a second press within 2000 ms
  * closes.
  */
 class Main$4$1 implements DialogInterface.OnKeyListener {
	 final Main$4 outer;

	 Main$4$1(Main$4 parent) {
		 this.outer = parent;
	 }

	 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 if(event.getAction() == 0 && keyCode == 4) {
			 if(!StaticParameter.is_close_huodong) {
				 if(System.currentTimeMillis() - StaticParameter.keyTime > 2000L) {
					 StaticParameter.keyTime = System.currentTimeMillis();
					 Toast.makeText(Main.mContext, StaticParameter.close_webview_toast, 0).show();
				 } else {
					 Constants.close();
				 }
			 } else {
				 Constants.close();
			 }

			 // Consumes the Back press whether or not it closed anything.
			 return true;
		 } else {
			 return false;
		 }
	 }
 }
