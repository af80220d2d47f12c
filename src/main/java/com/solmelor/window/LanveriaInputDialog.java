/*
 * Builds the view for a page's prompt, not a shown dialog: the caller places the returned view and
 * closes it, since neither button closes anything. The Builder gathers the button labels and the
 * callback, then create() assembles a new vertical layout from the prompt JSON each time it is
 * called. The buttons only forward to the callback: OK passes the typed text and Cancel reports
 * the cancel.
 */
package com.solmelor.window;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;

import org.json.JSONObject;

/**
 * The input a page asks for with a JavaScript prompt. The prompt's JSON gives "title", "hint"
 * and "input_type" ("number" for digits only); OK hands the text to the callback, Cancel cancels.
 */
public class LanveriaInputDialog {

	public interface InputDialog {
		void CallBack(String result);

		void CancelBack();
	}

	/**
	 * Each setter returns the builder for chaining; the labels default to OK and Cancel, and the
	 * callback may stay null.
	 */
	public static class Builder {
		private final Activity activity;
		private final JSONObject prompt;
		private String positive = "OK";
		private String negative = "Cancel";
		private InputDialog callback;

		public Builder(Activity activity, JSONObject prompt) {
			this.activity = activity;
			this.prompt = prompt;
		}

		public Builder setPositiveButton(String text) {
			positive = text;
			return this;
		}

		public Builder setNegativeButton(String text) {
			negative = text;
			return this;
		}

		/**
		 * The click listeners read this field when clicked rather than when create() runs, so a
		 * callback set after create() still takes effect.
		 */
		public Builder setCallback(InputDialog callback) {
			this.callback = callback;
			return this;
		}

		/** The dialog's view. */
		public View create() {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(32, 32, 32, 32);
			new JSONParseLayout(activity);
			layout.setBackgroundDrawable(JSONParseLayout.getInputDialogBG());
			TextView title = new TextView(activity);
			// optString gives an empty string for a missing key, so a prompt without "title" or
			// "hint" shows blank text rather than failing.
			title.setText(prompt.optString("title"));
			layout.addView(title);
			final EditText input = new EditText(activity);
			input.setHint(prompt.optString("hint"));
			// Any other or missing "input_type" keeps the EditText's default text input.
			if ("number".equals(prompt.optString("input_type"))) {
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			layout.addView(input);
			LinearLayout buttons = new LinearLayout(activity);
			Button ok = new Button(activity);
			ok.setText(positive);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no callback set, both buttons do nothing when clicked.
					if (callback != null) {
						callback.CallBack(input.getText().toString());
					}
				}
			});
			Button cancel = new Button(activity);
			cancel.setText(negative);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.CancelBack();
					}
				}
			});
			buttons.addView(ok);
			buttons.addView(cancel);
			layout.addView(buttons);
			return layout;
		}
	}
}
