package com.lanveria.jsontoview.event;

/**
 * Result of a request of the activity centre: the body on success.
 */
public interface NetworkCallBack {
	void loadJsonDataSuccess(String json);

	/**
	 * No cause is passed: a non-200 status and an error look the same.
	 */
	void loadJsonDataFailure();
}
