package com.lanveria.jsontoview.util;

import android.widget.EditText;

/**
 * Checks a form field by its name: phone numbers, e-mail addresses and QQ numbers have their
 * own form; any other field must not be empty.
 */
public class VerifyTool {

	/**
	 * @param result the result so far: once false it stays false
	 * @param showError whether a failing field shows why
	 */
	public boolean verify(boolean result, String key, EditText view, String value, boolean showError) {
		// Names match by substring and case is ignored, so "user_phone" and "Email" both count;
		// phone is checked before mail.
		String name = key.toLowerCase();
		String text = value == null ? "" : value.trim();
		String error = null;
		if (name.contains("phone") || name.contains("mobile")) {
			// An optional leading +, then 8 to 15 digits; spaces and dashes fail.
			if (!text.matches("\\+?\\d{8,15}")) {
				error = "phone number";
			}
		} else if (name.contains("mail")) {
			if (!text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				error = "e-mail address";
			}
		} else if (name.contains("qq")) {
			// 5 to 12 digits, not starting with 0.
			if (!text.matches("[1-9]\\d{4,11}")) {
				error = "QQ number";
			}
		} else if (text.length() == 0) {
			error = "value";
		}
		if (error != null && showError) {
			view.setError("invalid " + error);
		}
		return result && error == null;
	}
}
