/*
 * Contract for the account side of the SDK. Most requests come in pairs, one that names a login
 * tag and one that does not, and getSupportLoginTags lists the tags a caller may pass. Login,
 * logout and switch results arrive through the AccountListener set with setAccountListener, while
 * the query methods answer directly.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Map;
import java.util.Set;

/**
 * The account requests of GodSDKAccount; the forms without a login tag use the default one.
 */
public interface IAccountPlugin extends IPlugin {

	/**
	 * Calls a plugin method by name with a parameter map and returns that method's result as an
	 * Object. The listener's only callback is onCallFailed.
	 */
	Object callSpecialMethod(String loginTag, String methodName, Map paramsMap,
			SpecialMethodListener listener);

	Object callSpecialMethod(String methodName, Map paramsMap, SpecialMethodListener listener);

	String getAccessToken(Activity activity);

	String getAccessToken(Activity activity, String loginTag);

	String getDefaultLoginTag();

	Map<String, Object> getLoginExtraInfos(Activity activity);

	Map<String, Object> getLoginExtraInfos(Activity activity, String loginTag);

	Set<String> getSupportLoginTags();

	String getUserId(Activity activity, String loginTag);

	void hideFloatView(Activity activity);

	void hideFloatView(Activity activity, String loginTag);

	boolean isFloatViewRequired();

	boolean isFloatViewRequired(String loginTag);

	/** The login tag that is logged in, or null. */
	String isLogined(Activity activity);

	boolean isLogined(Activity activity, String loginTag);

	boolean isSupportLogout();

	boolean isSupportLogout(String loginTag);

	boolean isSupportMethod(String methodName);

	boolean isSupportMethod(String loginTag, String methodName);

	boolean isSupportSwitchAccount();

	boolean isSupportSwitchAccount(String loginTag);

	void requestLogin(Activity activity);

	void requestLogin(Activity activity, String loginTag);

	void requestLogout(Activity activity);

	void requestLogout(Activity activity, String loginTag);

	void requestSwitchAccount(Activity activity);

	void requestSwitchAccount(Activity activity, String loginTag);

	void setAccountListener(AccountListener listener);

	void showFloatView(Activity activity);

	void showFloatView(Activity activity, String loginTag);
}
