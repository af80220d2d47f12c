/*
 * Parses one layout action object into its name, call, param and animation fields, once, in the
 * constructor.
 */
package com.lanveria.jsontoview.action;

import org.json.JSONObject;

/**
 * A layout action: {"name": "ENTER", "param": "...", "call": "...", "anim": "tag|tag"}.
 * An unknown name or call is NO_VALID.
 */
public class BaseAction {

	public enum NAME {
		NEW, NEW_VIEW, COLSE, DIALOG, SHOW_DIALOG, HAND, HAND_VIEW, GOTO, GOBACK, CHOOSE, SELECT,
		ENTER, SUBMIT, SUB, TOGGLE, DOWNLOAD, DISMISS, LOTTERY, SHARED, NO_VALID
	}

	public enum CALL {
		NO_VALID
	}

	public NAME name;
	public String param;
	public CALL call;
	public String anim;

	public BaseAction(JSONObject action) {
		try {
			// Trimming and upper-casing let " enter " match ENTER.
			name = NAME.valueOf(action.optString("name").trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			name = NAME.NO_VALID;
		}
		try {
			// CALL's only constant is NO_VALID, so call ends as NO_VALID on every input.
			call = CALL.valueOf(action.optString("call").trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			call = CALL.NO_VALID;
		}
		// A missing key leaves param or anim null rather than optString's empty default.
		param = action.has("param") ? action.optString("param") : null;
		anim = action.has("anim") ? action.optString("anim") : null;
	}
}
