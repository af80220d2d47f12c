/*
 * Acts as a single shared front for account operations: it maps each login tag reported by
 * account-type plugins to that plugin's class name, then forwards login, logout, account
 * switching, float view, token, user-id and extra-info calls to the matching plugin object by
 * reflection. Two structures are built lazily and then reused: a tag-to-class map taken from the
 * account plugin list, and a priority list whose first entry is the default tag used by every
 * one-argument overload. Most methods catch exceptions and log them, returning null or false.
 * Login, logout, switch and special-method failures are also reported through the registered
 * listener, mostly posted to the main thread. Several methods check GodSDK initialisation first
 * and back out before touching any plugin.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.AppropriateMethodNameAdapter;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GodSDKAccount implements IAccountPlugin {
    /**
     * Passed as the class argument to ReflectUtils.invokeMethod for the standard account calls;
     * getAccessToken, getLoginExtraInfos and callSpecialMethod pass the plugin's own class or
     * class name instead.
     */
    private static final Class ACCOUNT_PLUGIN_PROTOCOL = AccountPluginProtocol.class;

	private static final String TAG = "GodSDKAccount";
	
	/**
	 * Created on first use by getInstance through syncInit and then shared by all callers.
	 */
	private static GodSDKAccount instance;
	// Log开关
	private boolean mDebugMode = false;
	// 支持的LoginTag
	private Map<String, String> mSupportingLoginTagsMap;
	// 登录渠道优先级
	private List<String> mLoginTagPriorityList;
	// 账号回调
	private AccountListener mAccountListener = null;
	// 调试类
	private Debug mDebug = new Debug(this);

	/**
	 * private constructor
	 */
	private GodSDKAccount() {
	}

    /**
     * Supplies the method name used by the Map-and-listener fallback in getAccessToken and
     * getLoginExtraInfos when the plugin lacks the direct Activity form.
     */
    private String findAppropriateMethodName(String methodName, String loginTag) {
        return AppropriateMethodNameAdapter.getSuitableMethod(methodName, loginTag);
    }

	/**
	 * 获取单例
	 */
	public static GodSDKAccount getInstance() {
		// The check outside the lock skips synchronisation once the instance exists; syncInit
		// checks again under the class lock before creating it.
		if (null == instance) {
			syncInit();
		}
		return instance;
	}

	// 取该插件账号对象的LoginTag，失败时返回null
	private String getLoginTagByClassName(String className) {
		// Any failure, such as an unknown class name or a plugin without getLoginTag, becomes
		// null, so callers skip that plugin instead of aborting their loop.
		try {
            Object accountPluginObject = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ACCOUNT);
            // getLoginTag is called with no parameter types and no arguments on the ACCOUNT part
            // of the plugin, not on the plugin wrapper itself.
            return (String) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "getLoginTag", null, accountPluginObject, null);
		} catch (Exception e) {
			mDebug.e("getLoginTagByClassName Exception", e);
			return null;
		}
	}

    /**
     * Resolves tag to class name through the map and then to the plugin wrapper; every caller
     * wraps this in try/catch, so an unknown tag ends in that caller's logged fallback.
     */
    private SDKPluginProtocol getPluginObjectByLoginTag(String loginTag) throws Exception {
        String className = getSupportLoginTagsMap().get(loginTag);
        return GodSDK.getInstance().getPluginObjectByClassName(className);
    }

	/**
	 * 返回loginTag以及类名的键值对
	 */
	private Map<String, String> getSupportLoginTagsMap() {
		// Built on first access and then reused, so plugins loaded later are not picked up.
		if (null == mSupportingLoginTagsMap) {
			initSupportingLoginTags();
		}
		return mSupportingLoginTagsMap;
	}

    // 按插件列表顺序收集账号插件的LoginTag
    private synchronized void initDefaultLoginTagPriorityList() {
        // The list object is created only once, but the loop below appends on every run;
        // getDefaultLoginTag calls this only while the field is still null.
        if (null == mLoginTagPriorityList) {
            mLoginTagPriorityList = new ArrayList<String>();
        }

        List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try{
                    // The plugin type is a numeric string tested as a bit mask: the plugin
                    // qualifies when it has every bit of the ACCOUNT type, e.g. with an account
                    // type of 2, a plugin type of 3 gives 3 & 2 = 2 and is kept, while 1 gives 0
                    // and is skipped.
                    int pluginType = Integer.valueOf(plugin.getPluginType());
                    int accountPluginType = getPluginType().getType();
                    if ((pluginType & accountPluginType) == accountPluginType){
                        String className = plugin.getClassName();
                        String loginTag = getLoginTagByClassName(className);
                        // Null and empty tags are left out, so the default tag is never an empty
                        // string.
                        if (!TextUtils.isEmpty(loginTag)){
                            mLoginTagPriorityList.add(loginTag);
                        }
                    }
                } catch (NumberFormatException e){
                    mDebug.e("Plugin Type NumberFormatException plugin.getPluginType() = " + plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultLoginTagPriorityList Exception", e);
        }
    }

	/**
	 * 将loginTag以及类名的键值对存放起来
	 */
	private synchronized void initSupportingLoginTags() {
		// Checked again under the lock, because getSupportLoginTagsMap tests the field without
		// holding it.
		if (null == mSupportingLoginTagsMap) {
			mSupportingLoginTagsMap = new HashMap<String, String>();
			try {
				// 取账号插件类型类名列表
				List<GodSDKConfigParser.Plugin> pluginList = GodSDK.getInstance().getPluginListByType(this);
				for (GodSDKConfigParser.Plugin plugin : pluginList) {
					// 插件的类名
					String className = plugin.getClassName();
					// 获取LoginTag
					String loginTag = getLoginTagByClassName(className);
					// Only null tags are skipped here, whereas the priority list also drops empty
					// ones, so an empty tag can still be a map key.
					if (null != loginTag) {
						mSupportingLoginTagsMap.put(loginTag, className);
					}
				}
			} catch (Exception e) {
				mDebug.e("initSupporingLoginTags Exception", e);
			}
		}
	}

    /**
     * Reports whether the concrete account plugin class has a method with this name that takes a
     * single Activity; getAccessToken and getLoginExtraInfos use it to choose the direct call over
     * the Map fallback, and any exception yields false.
     */
    private boolean isSupportAppointMethod(String methodName, String loginTag) {
        try {
            String className = getSupportLoginTagsMap().get(loginTag);
            Object accountPluginObject = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ACCOUNT);
            // Uses the class of the ACCOUNT part, the object actually invoked later, rather than
            // the configured class name.
            className = accountPluginObject.getClass().getName();
            mDebug.i("isSupportAppointMethod className == " + className + " isLocalClass == " + accountPluginObject.getClass().isLocalClass() + ", isMemberClass == " + accountPluginObject.getClass().isMemberClass());
            Method method = ReflectUtils.getMethod(className,
                    methodName,
                    new Class[] { Activity.class });

            return (null != method);
        } catch (Exception e) {
            mDebug.e("isSupportAppointMethod Exception", e);
        }

        return false;
    }

	/**
	 * 初始化
	 */
	private static synchronized void syncInit() {
		// Second check under the class lock, so callers that both passed the outer check do not
		// each create an instance.
		if (instance == null) {
			instance = new GodSDKAccount();
		}
	}

	/**
	 * Calls the named method with a (Map, SpecialMethodListener) signature on the concrete plugin
	 * class and returns whatever it returns; on any exception it returns null and, when a listener
	 * is given, posts onCallFailed with main status 30100 and sub status -2 to the main thread.
	 */
	@Override
	public Object callSpecialMethod(String loginTag, String methodName,
			Map paramsMap, SpecialMethodListener listener) {
        try {
            String className = getSupportLoginTagsMap().get(loginTag);
            Object accountPluginObject = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ACCOUNT);

            return ReflectUtils.invokeMethod(accountPluginObject.getClass().getName(),
                    methodName,
                    new Class[] { Map.class, SpecialMethodListener.class },
                    accountPluginObject,
                    new Object[]{ paramsMap, listener });
        } catch (Exception e) {
            mDebug.e("callSpecialMethod "+ methodName +"Exception", e);
            if (listener != null){
                // Copied into a final local so the anonymous Runnable can capture it.
                final SpecialMethodListener finalListener = listener;
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(30100);
                        status.setSubStatus(-2);
                        status.setMsg("callSpecialMethod发生异常");
                        finalListener.onCallFailed(status, null);
                    }
                });
            }
        }
		// Reached only through the catch block, since the try returns the plugin's result
		// directly.
		return null;
	}

	/**
	 * Uses the default tag; when there is none it returns null without notifying the listener.
	 */
	@Override
	public Object callSpecialMethod(String methodName, Map paramsMap,
			SpecialMethodListener listener) {

        String loginTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(loginTag)) {
            return null;
        }

        return callSpecialMethod(loginTag, methodName, paramsMap, listener);
	}

	/**
	 * No empty-tag check here; a null default tag goes to the two-argument form, where the lookup
	 * fails inside its try and null is returned.
	 */
	@Override
	public String getAccessToken(Activity activity) {
        String loginTag = getDefaultLoginTag();
        return getAccessToken(activity, loginTag);
	}

	/**
	 * Prefers a direct getAccessToken(Activity) on the plugin's own class; otherwise it asks the
	 * adapter for a method name and calls that with a Map holding the activity under "Activity"
	 * and a null listener. It returns null when neither form exists or anything throws.
	 */
	@Override
	public String getAccessToken(Activity activity, String loginTag) {
		String accessToken = null;
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            if (isSupportAppointMethod("getAccessToken", loginTag)){
                Class[] paramTypes = { Activity.class };
                Object[] init = { activity };
                return (String) ReflectUtils.invokeMethod(accountPluginObject.getClass(), "getAccessToken", paramTypes,
                        accountPluginObject, init);
            } else {
                String methodName = findAppropriateMethodName("getAccessToken", loginTag);
                // Checks for the (Map, SpecialMethodListener) signature so a plugin without the
                // adapted method returns null instead of raising a reflection error.
                if (!isSupportMethod(loginTag, methodName)){
                    return null;
                }

                Map paramsMap = new HashMap();
                paramsMap.put("Activity", activity);
                Class[] paramTypes = { Map.class, SpecialMethodListener.class};
                // The listener slot is null, so the token comes only from the method's return
                // value.
                Object[] init = { paramsMap, null };

                return (String)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, paramTypes, accountPluginObject, init);
            }
        } catch (Exception e) {
            mDebug.e("getAccessToken "+ loginTag +" Exception ", e);
        }

		return accessToken;
	}

	/**
	 * 获取GodSDK内部设置的account回调
	 */
	AccountListener getAccountListener() {
		return mAccountListener;
	}

	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}

	@Override
	public String getDefaultLoginTag() {
		if (null == mLoginTagPriorityList) {
			initDefaultLoginTagPriorityList();
		}
		
		mDebug.i("getDefaultLoginTag mLoginTagPriorityList == " + mLoginTagPriorityList);

		if (null != mLoginTagPriorityList && mLoginTagPriorityList.size() > 0) {
			// 取第一个
			return mLoginTagPriorityList.get(0);
		}

		return null;
	}

	/**
	 * Finds the logged-in tag by scanning all plugins; if none is logged in it starts a login and
	 * returns null, and it returns info only when that tag is the default tag, otherwise null.
	 */
	@Override
	public Map<String, Object> getLoginExtraInfos(Activity activity) {

        String loginTag = isLogined(activity);

        if (null == loginTag || TextUtils.isEmpty(loginTag)) {
           // 没有登录需要调用登录
            requestLogin(activity);

           return null;
        }

        String defaultLoginTag = getDefaultLoginTag();
        if (defaultLoginTag.equals(loginTag)) {
            return getLoginExtraInfos(activity, loginTag);
        }

		return null;
	}

	/**
	 * Returns null without touching the plugin unless the user is logged in under this tag;
	 * otherwise it uses the same direct-or-Map two-path call as getAccessToken.
	 */
	@Override
	public Map<String, Object> getLoginExtraInfos(Activity activity,
			String loginTag) {
		if (isLogined(activity, loginTag)) {
            try {
                SDKPluginProtocol sdkPluginProtocol =  getPluginObjectByLoginTag(loginTag);
                // 取Account的Object
                Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
                if (isSupportAppointMethod("getLoginExtraInfos", loginTag)){
                    Class[] paramTypes = { Activity.class };
                    Object[] init = { activity };
                    return (Map) ReflectUtils.invokeMethod(accountPluginObject.getClass(), "getLoginExtraInfos", paramTypes,
                            accountPluginObject, init);
                } else {
                    String methodName = findAppropriateMethodName("getLoginExtraInfos", loginTag);
                    if (!isSupportMethod(loginTag, methodName)){
                        return null;
                    }

                    Map paramsMap = new HashMap();
                    paramsMap.put("Activity", activity);
                    Class[] paramTypes = { Map.class, SpecialMethodListener.class};
                    Object[] init = { paramsMap, null };
                    return (Map)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, methodName, paramTypes, accountPluginObject, init);
                }
            } catch (Exception e) {
                mDebug.e("getLoginExtraInfos "+ loginTag +" Exception ", e);
            }
		}

		return null;
	}

	@Override
	public PluginType getPluginType() {
		return PluginType.ACCOUNT;
	}

	@Override
	public Set<String> getSupportLoginTags() {
		return getSupportLoginTagsMap().keySet();
	}

	/**
	 * Returns null before GodSDK is initialised or on any failure; otherwise it returns the
	 * protocol's getUserID result for the tag's plugin.
	 */
	@Override
	public String getUserId(Activity activity, String loginTag) {
        if (!GodSDK.getInstance().isInitSuccess()){
            //阻止未调用sdk初始化成功
            return null;
        }
		String userId = null;
		try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            Class[] paramTypes = { Activity.class };
            Object[] init = { activity };
            return (String)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "getUserID", paramTypes, accountPluginObject, init);
        } catch (Exception e) {
            mDebug.e("GodSDKAccount.getUserId Exception", e);
        }
		return userId;
	}

	/**
	 * Passes the default tag without an empty check; a missing tag only produces a logged
	 * exception.
	 */
	@Override
	public void hideFloatView(Activity activity) {
        String loginTag = getDefaultLoginTag();
		hideFloatView(activity, loginTag);
	}

	@Override
	public void hideFloatView(Activity activity, String loginTag) {
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            Class[] paramTypes = { Activity.class };
            Object[] init = { activity };
            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "hideFloatView", paramTypes, accountPluginObject, init);
        } catch (Exception e) {
            mDebug.e("hideFloatView "+ loginTag +" Exception ", e);
        }
	}

	@Override
	public boolean isFloatViewRequired() {
        String loginTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(loginTag)){
            return false;
        }
		return isFloatViewRequired(loginTag);
	}

	@Override
	public boolean isFloatViewRequired(String loginTag) {
		boolean isFloatViewRequired = false;
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            // The result is cast to Boolean and unboxed; a null result throws inside the try and
            // ends as false.
            return (Boolean) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "isFloatViewRequired", null, accountPluginObject, null);
        } catch (Exception e) {
            mDebug.e("isFloatViewRequired "+ loginTag +" Exception ", e);
        }
		return isFloatViewRequired;
	}

	/**
	 * Asks each plugin in the map's key order whether it is logged in and returns the first tag
	 * that answers true, or null if none does or GodSDK is not initialised. With several plugins
	 * logged in, which tag wins depends on HashMap order, not on the priority list.
	 */
	@Override
	public String isLogined(Activity activity) {
        if (!GodSDK.getInstance().isInitSuccess()){
            //阻止未调用sdk初始化成功
            return null;
        }

		String loginTag = null;

        for (String key : getSupportLoginTagsMap().keySet()) {
            try {
                SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(key);
                // 取Account的Object
                Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
                Boolean _isLogined = (Boolean)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "isLogined",
                        new Class[]{ Activity.class }, accountPluginObject, new Object[]{activity});
                // A null Boolean fails to unbox here; the per-key catch logs it and the loop
                // treats that plugin as not logged in.
                if (_isLogined) {
                    loginTag = key;
                    break;
                }
            } catch (Exception e) {
                mDebug.e("GodSDKAccount.isLogined Exception", e);
            }
        }

		return loginTag;
	}

	@Override
	public boolean isLogined(Activity activity, String loginTag) {
        if (!GodSDK.getInstance().isInitSuccess()){
            //阻止未调用sdk初始化成功
            return false;
        }

        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            Boolean _isLogined = (Boolean)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "isLogined",
                    new Class[]{ Activity.class }, accountPluginObject, new Object[]{activity});
            return _isLogined;
        } catch (Exception e) {
            mDebug.e("GodSDKAccount.isLogined(String loginTag) Exception loginTag == "+ loginTag , e);
        }

		return false;
	}

	@Override
	public boolean isSupportLogout() {
        String loginTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(loginTag)){
            return false;
        }
		return isSupportLogout(loginTag);
	}

	@Override
	public boolean isSupportLogout(String loginTag) {

        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            return (Boolean)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "isSupportLogout", null, accountPluginObject, null);
        } catch (Exception e) {
            mDebug.e("isSupportLogout loginTag == "+ loginTag +" Exception", e);
        }

		return false;
	}

    @Override
	public boolean isSupportMethod(String methodName) {
        String loginTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(loginTag)){
            return false;
        }

        return isSupportMethod(loginTag, methodName);
	}

	@Override
	public boolean isSupportMethod(String loginTag, String methodName) {
        try {
            String className = getSupportLoginTagsMap().get(loginTag);

            Object accountPluginObject = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ACCOUNT);
            className = accountPluginObject.getClass().getName();
            mDebug.i("isSupportMethod className == " + className + " isLocalClass == " + accountPluginObject.getClass().isLocalClass() + ", isMemberClass == " + accountPluginObject.getClass().isMemberClass());
            Method method = ReflectUtils.getMethod(className,
                    methodName,
                    new Class[] { Map.class, SpecialMethodListener.class });

            return (null != method);
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
        }

        return false;
	}

	@Override
	public boolean isSupportSwitchAccount() {
        String loginTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(loginTag)){
            return false;
        }

		return isSupportSwitchAccount(loginTag);
	}

	@Override
	public boolean isSupportSwitchAccount(String loginTag) {
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            return (Boolean)ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "isSupportSwitchAccount", null, accountPluginObject, null);
        } catch (Exception e) {
            mDebug.e("isSupportSwitchAccount loginTag == "+ loginTag +" Exception", e);
        }

        return false;
	}

	@Override
	public void requestLogin(Activity activity) {
        // Declared final because the Runnable below captures it.
        final String loginTag = isLogined(activity);
        if (!TextUtils.isEmpty(loginTag)) {
            if (null != mAccountListener) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10000);
                        status.setSubStatus(10001);
                        status.setMsg("请求登录时已经登录过了");

                        mAccountListener.onLoginSuccess(status, loginTag);
                    }
                });
            }

            // 已经登录直接返回
            return;
        }

        requestLogin(activity, getDefaultLoginTag());
	}

	@Override
	public void requestLogin(final Activity activity, final String loginTag) {
		mDebug.i("GodSDKAccount.requestLogin");

        if (!GodSDK.getInstance().isInitSuccess()){
            if (null != mAccountListener) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10100);
                        status.setSubStatus(-4);
                        status.setMsg("请求登录时GodSDK未初始化");

                        mAccountListener.onLoginFailed(status, loginTag);
                    }
                });
            }

            return;
        }
        // 是否已经登录了
        if (this.isLogined(activity, loginTag)){
            if (null != mAccountListener) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10000);
                        status.setSubStatus(10001);
                        status.setMsg("请求登录时已经登录过了");

                        mAccountListener.onLoginSuccess(status, loginTag);
                    }
                });
            }

            // 已经登录直接返回
            return;
        }

		try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            Class[] paramTypes = { Activity.class, AccountListener.class };
            // The plugin receives the same listener, so the outcome of a real login is reported by
            // the plugin, not by this class.
            Object[] init = { activity, mAccountListener };
            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "login", paramTypes, accountPluginObject, init);
		} catch (Exception e) {
            mDebug.e("GodSDKAccount.requestLogin Exception", e);
            if (null != mAccountListener) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10100);
						status.setSubStatus(-2);
						status.setMsg("请求登录发生异常");

                        mAccountListener.onLoginFailed(status, loginTag);
					}
				});
			}
		}
	}

	@Override
	public void requestLogout(Activity activity) {
        String loginTag = getDefaultLoginTag();
        if (TextUtils.isEmpty(loginTag)) {
            if (null != mAccountListener) {
                GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10300);
                        status.setSubStatus(-1);
						status.setMsg("没有相应的LoginTag");

						mAccountListener.onLogoutFailed(status, null);
					}
				});
			}

            // 没有相应的LoginTag
            return;
        }

		requestLogout(activity, loginTag);
	}

	@Override
	public void requestLogout(Activity activity, String loginTag) {

        if (!this.isLogined(activity, loginTag)) {
			if (null != mAccountListener) {
                final String finalLoginTag = loginTag;
                GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10200);
                        status.setSubStatus(-3);
						status.setMsg("请求登出时并未登录");

                        mAccountListener.onLogoutSuccess(status, finalLoginTag);
					}
				});
			}

            // 没有登陆直接返回
            return;
        }

        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            Class[] paramTypes = { Activity.class, AccountListener.class };
            Object[] init = { activity, mAccountListener };
            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "logout", paramTypes, accountPluginObject, init);
        } catch (Exception e) {
            mDebug.e("requestLogout "+ loginTag +" Exception ", e);
            final String finalLoginTag = loginTag;
            if (null != mAccountListener) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(10300);
                        status.setSubStatus(-2);
                        status.setMsg("请求退出发生异常");

                        mAccountListener.onLogoutFailed(status, finalLoginTag);
                    }
                });
            }
        }
	}

	@Override
	public void requestSwitchAccount(Activity activity) {

        String loginTag = isLogined(activity);
        if (TextUtils.isEmpty(loginTag)) {
            // 没有登录需要调用登录
            requestLogin(activity);

            return;
        }

        String defaultLoginTag = getDefaultLoginTag();
        if (defaultLoginTag.equals(loginTag)) {
            requestSwitchAccount(activity, loginTag);
        }
	}

	@Override
	public void requestSwitchAccount(Activity activity, String loginTag) {
		mDebug.i("GodSDKAccount.requestSwitchAccount");

        // Unlike the other paths, this failure callback runs on the calling thread; nothing
        // follows it.
        if (!GodSDK.getInstance().isInitSuccess()){
            if (null != mAccountListener) {
                CallbackStatus status = CallbackStatus.obtain();
                status.setMainStatus(10500);
                status.setSubStatus(-4);
                status.setMsg("请求切换账号时GodSDK未初始化");
                mAccountListener.onSwitchAccountFailed(status, loginTag);
            }
            return;
        }

        if (this.isLogined(activity, loginTag)){
            try {
                SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
                // 取Account的Object
                Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
                Class[] paramTypes = { Activity.class, AccountListener.class };
                Object[] init = { activity, mAccountListener };
                ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "switchAccount", paramTypes, accountPluginObject, init);
            } catch (Exception e) {
                mDebug.e("requestSwitchAccount Exception ", e);
                final String finalLoginTag = loginTag;
                if (null != mAccountListener) {
                    GodSDK.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            CallbackStatus status = CallbackStatus.obtain();
                            status.setMainStatus(10500);
                            status.setSubStatus(-2);
                            status.setMsg("请求切换账号发生异常");

                            mAccountListener.onSwitchAccountFailed(status, finalLoginTag);
                        }
                    });
                }
            }
        } else {
            // In this fallback the listener gets onLogin callbacks from requestLogin, not
            // onSwitchAccount ones.
            requestLogin(activity, loginTag);
        }
	}

	@Override
	public void setAccountListener(AccountListener listener) {
		mAccountListener = listener;
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	@Override
	public void showFloatView(Activity activity) {
        String loginTag = getDefaultLoginTag();
		showFloatView(activity, loginTag);
	}

	@Override
	public void showFloatView(Activity activity, String loginTag) {
        try {
            SDKPluginProtocol sdkPluginProtocol = getPluginObjectByLoginTag(loginTag);
            // 取Account的Object
            Object accountPluginObject = sdkPluginProtocol.getPluginByType(PluginType.ACCOUNT);
            Class[] paramTypes = { Activity.class };
            Object[] init = { activity };
            ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "showFloatView", paramTypes, accountPluginObject, init);
        } catch (Exception e) {
            mDebug.e("showFloatView "+ loginTag +" Exception ", e);
        }
	}
}
