package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Map;

/**
 * The account part of a plugin; GodSDKAccount calls these by name.
 */
public interface AccountPluginProtocol {

	/**
	 * Called by name through reflection, so changing a name or signature here fails at run time,
	 * not at compile time.
	 */
	String getLoginTag();

	String getUserID(Activity activity);

	boolean isLogined(Activity activity);

	/**
	 * The outcome comes through the listener, not a return value.
	 */
	void login(Activity activity, AccountListener listener);

	void logout(Activity activity, AccountListener listener);

	void switchAccount(Activity activity, AccountListener listener);

	boolean isSupportLogout();

	boolean isSupportSwitchAccount();

	boolean isFloatViewRequired();

	void showFloatView(Activity activity);

	void hideFloatView(Activity activity);

	/** The special-method form of getAccessToken: the Activity comes under "Activity". */
	String getAccessToken(Map params, SpecialMethodListener listener);

	/** The special-method form of getLoginExtraInfos: the Activity comes under "Activity". */
	Map getLoginExtraInfos(Map params, SpecialMethodListener listener);
}
