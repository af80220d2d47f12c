/*
 * Loads a set of third-party SDK plugins for an Android app and drives them through one shared
 * singleton. initSDK checks the manifest version meta-data, reads the plugin list from an asset
 * XML file, builds each listed class by reflection, registers its activity lifecycle listener and
 * calls its initSDK with the internal listener. That internal listener forwards results to the
 * outside listener on the main thread. The map of built plugins, keyed by class name, is what
 * callSpecialMethod, isQuitRequired, quit and release later use, so those calls find plugins only
 * after initialization has filled it. Static helpers also resolve a channel symbol, first from an
 * asset text file and otherwise from the ZIP comment of the installed APK.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 第三方SDK接入的基类 </p> 1.管理接入的列表。初始化其他接入类的接口，用于使用反射获取接入类对象，并将获得的接入类对象放在缓存中用于注入 </p>
 * 2.包含所有第三方接入类，但是并不真正实现功能，只发放任务给其他第三方接入类。
 *
 */
public class GodSDK implements ISDKPlugin {

	/**
	 * Supplied by the caller to hand out Activity request codes; getActivityRequestCode checks
	 * hasNext before each next, so an exhausted iterator makes that method throw instead of
	 * reusing codes.
	 */
	public interface IGodSDKIterator<T> {
		boolean hasNext();

		T next();
	}

	/**
	 * Manifest meta-data key whose value must equal GODSDK_VERSION_NAME, otherwise initialization
	 * fails with sub status 101.
	 */
	public static final String LANVERIA_GODSDK_VERSION_NAME = "LANVERIA_GODSDK_VERSION_NAME";

	/**
	 * Manifest meta-data key read with Bundle.getInt, so a missing entry reads as 0 and cannot
	 * match GODSDK_VERSION_CODE.
	 */
	public static final String LANVERIA_GODSDK_VERSION_CODE = "LANVERIA_GODSDK_VERSION_CODE";

	/**
	 * 配置渠道标识信息的文件名称
	 */
	public static String GODSDK_CHANNEL_SYMBOL_FILENAME = "GodSDKChannelSymbol.txt";

	/**
	 * 获取渠道标识字符串
	 */
	private static String GODSDK_SYMBOL;

	/**
	 * 配置SDK各插件的配置信息的文件名称
	 */
	public static String GODSDK_CONFIG_FILENAME = "GodSDKPlugins.xml";

	/**
	 * GodSDK单例类对象
	 */
	private static GodSDK instance = null;

	/**
	 * Debugger
	 */
	private static Debug mDebug;

	/**
	 * 主线程操作句柄,用于将任务放到主线程中执行
	 */
	private static Handler sMainThreadHandler;

	/**
	 * 用来提供给UI操作界面Context对象,用于将任务放到主线程中执行
	 */
	private static Context sUIContext;

	/**
	 * 提供Activity Request Code的迭代器
	 */
	private IGodSDKIterator<Integer> mActivityRequestCodeIterator;

	/**
	 * SDK实例对象的Map,根据插件资源中配置的类名字符串作为Map Key
	 */
	private Map<String, SDKPluginProtocol> mSDKObjectMap;

	/**
	 * TAG
	 */
	private static final String TAG = "GodSDK";

	/**
	 * 版本号
	 */
	private static final int GODSDK_VERSION_CODE = 2;

	/**
	 * 版本名
	 */
	private static final String GODSDK_VERSION_NAME = "0.0.0.2beta";

	/**
	 * DEBUG模式
	 */
	private boolean mDebugMode = false;

	/**
	 * SDK 外层的监听
	 */
	private SDKListener mOutsideSdkListener = null;

	/**
	 * Given to every plugin's initSDK and quit; it logs each event and reposts it to the outside
	 * listener on the main thread, and init results are forwarded once per plugin, so several
	 * plugins can produce several init callbacks.
	 */
	private SDKListener mInsideListener = new SDKListener() {

		@Override
		public void onInitFailed(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 初始化失败");
			// The Runnable reads the field again when it runs, so a listener replaced between post
			// and run is the one that receives the call.
			if (mOutsideSdkListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						mOutsideSdkListener.onInitFailed(status);
					}
				});
			}

		}

		@Override
		public void onInitSuccess(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 初始化成功");
			if (mOutsideSdkListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						mOutsideSdkListener.onInitSuccess(status);
					}
				});
			}

		}

		@Override
		public void onQuitCancel(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 退出取消");
			if (mOutsideSdkListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						mOutsideSdkListener.onQuitCancel(status);
					}
				});
			}
			
		}

		@Override
		public void onQuitSuccess(final CallbackStatus status) {
			mDebug.i("真实第三方SDK 退出成功");

			// With two plugins recorded by isQuitRequired, the first success is only counted and
			// the second is forwarded with that plugin's status; onQuitCancel above forwards at
			// once and leaves the count alone.
			mAlreadyQuitSDKNum += 1;
			if (mQuitRequiredClassName.size() == mAlreadyQuitSDKNum && mOutsideSdkListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						mOutsideSdkListener.onQuitSuccess(status);
					}
				});
			}

		}
	};

	/**
	 * SDK的配置信息List(需要从Assets中读取),GODSDK_CONFIG_FILENAME指向的配置文件
	 */
	private List<GodSDKConfigParser.Plugin> mPluginList = null;

	/**
	 * 第三方SDK是否初始化成功
	 */
	private boolean mIsInitSuccess = false;

	/**
	 * 初始化状态的同步锁
	 */
	private Object mInitLock = new Object();

	/**
	 * 存放真实SDK中需要退出框的SDK的所有类全名 </p>
	 * </p> IPlugin接口中的 isQuitRequired() 方法
	 */
	private List<String> mQuitRequiredClassName;

	/**
	 * 已退出成功的真实SDK个数
	 */
	private int mAlreadyQuitSDKNum;

	/**
	 * 真实SDK是否进行过check
	 */
	private boolean mIsQuitRequiredChecked;

	/**
	 * Building the Debug here also sets the static logger that the static channel-symbol helpers
	 * write to.
	 */
	private GodSDK() {
		mAlreadyQuitSDKNum = 0;
		mDebug = new Debug(this);
		mQuitRequiredClassName = new ArrayList<String>();
		mIsQuitRequiredChecked = false;
	}

	/**
	 * The asset file is tried first; the APK comment is read only when that leaves the symbol null
	 * or empty, and a non-empty result stays cached in the static field for later calls.
	 */
	public static String getChannelSymbol(Context context) {

		if (TextUtils.isEmpty(GODSDK_SYMBOL)) {
			syncInitChannelSymbol(context);
		}

		if (TextUtils.isEmpty(GODSDK_SYMBOL)) {
			syncInitChannelSymbolByEOCDField(context);
		}

		return GODSDK_SYMBOL;
	}

	/**
	 * 判单get方法获取单例Object对象
	 * 
	 * @return GodSDK
	 */
	public static GodSDK getInstance() {
		// Unlocked fast path; syncInit repeats the null test under the class lock so racing first
		// callers still share one instance.
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	/**
	 * 同步初始化Handler对象
	 * 
	 * @return void
	 */
	private synchronized void initMainThreadHandler() {
		// runOnMainThread posts to this Handler; it is created once and kept in a static field.
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * 初始化SDK插件信息 </p>
	 * 
	 * @param activity
	 *            Application Context
	 * @return boolean 初始化成功返回True,失败返回False
	 */
	private boolean initPluginInfo(final Activity activity,
			String... excludeClassNames) {
		/**
		 * 初始化主线程句柄,用于回调真实SDK的监听事件
		 */
		try {
			// Set up before any failure path so the failure callbacks below have a main-thread
			// Handler to post to.
			initMainThreadHandler();

			/**
			 * 初始化真实SDK的对象Map
			 */
			initSDKObjectMap();

			/**
			 * 检查GodSDK版本配置
			 */
			if (!isVersionConfigRight(activity)) {
				// A version mismatch reports main status 100, sub status 101 and returns before
				// the plugin file is opened.
				if (mOutsideSdkListener != null) {
					runOnMainThread(new Runnable() {
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(100);
							status.setSubStatus(101);
							status.setMsg("GodSDK版本号配置不正确");
							mOutsideSdkListener.onInitFailed(status);
						}
					});
				}
				setIsInitSuccess(false);
				return false;
			}

			// A missing asset or a parse error jumps to the catch below, which reports sub status
			// -2.
			InputStream is = activity.getAssets().open(GODSDK_CONFIG_FILENAME);
			mPluginList = GodSDKConfigParser.parse(is, "UTF-8");

			List<String> excludeClassList = null;
			// Exclusions must equal the configured class name exactly; excluded plugins are never
			// built or mapped, so later calls naming them find nothing.
			if (excludeClassNames != null && excludeClassNames.length > 0) {
				excludeClassList = Arrays.asList(excludeClassNames);
			}
			for (GodSDKConfigParser.Plugin plugin : mPluginList) {
				String className = plugin.getClassName();

				if (excludeClassList != null
						&& excludeClassList.contains(className)) {

					mDebug.i("class class == " + plugin.getClassName()
							+ "does not init");

				} else {
					// Each plugin goes into the map before its initSDK runs, so a plugin whose
					// init fails still stays in the map.
					Class<?> clazz = ReflectUtils.getClass(className);
					// 反射构造真实SDK对象
					SDKPluginProtocol pluginInterface = (SDKPluginProtocol) ReflectUtils
							.constructObject(clazz, null, null);
					mSDKObjectMap.put(className, pluginInterface);

					// 将第三方SDK的ActivityLifeCycle Listener加入监听集合中
					ActivityAgent.addListener(pluginInterface
							.getActivityLifeCycleListener());

					Map<String, String> params = plugin.getParams();
					// initSDK is looked up with the signature (Activity, Map, SDKListener); params
					// are those of this plugin's XML entry.
					boolean result = ((Boolean) ReflectUtils.invokeMethod(clazz,
							"initSDK", new Class[] { Activity.class, Map.class,
									SDKListener.class }, pluginInterface,
							new Object[] { activity, params, mInsideListener }))
							.booleanValue();

					mDebug.i("class class == " + plugin.getClassName()
							+ ", initSDK result == " + result);

					// A false result is turned into an exception so the loop stops at the first
					// failing plugin, while plugins earlier in the list stay initialized and
					// mapped.
					if (!result) {
						throw new Exception(plugin.getClassName() + "初始化异常");
					}
				}

			}

			// Recorded only after every non-excluded plugin returned true; this flag makes later
			// initSDK calls return early.
			setIsInitSuccess(true);
			return true;
		} catch (Exception e) {
			setIsInitSuccess(false);
			mDebug.e("真实第三方SDK初始化异常", e);

			if (mOutsideSdkListener != null) {
				runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100);
						status.setSubStatus(-2);
						status.setMsg("GodSDK初始化异常");
						mOutsideSdkListener.onInitFailed(status);
					}
				});
			}
		}
		return false;
	}

	/**
	 * 初始化真实SDK的对象Map
	 */
	private void initSDKObjectMap() {
		if (mSDKObjectMap == null) {
			mSDKObjectMap = new HashMap<String, SDKPluginProtocol>();
		}
	}

	/**
	 * 判断GodSDK代码提供的版本号是否与配置的版本号一致
	 * 
	 * @param context
	 * @return
	 */
	private boolean isVersionConfigRight(Context context) {
		String sdkVersionName = getVersionName();
		int sdkVersionCode = getVersionCode();

		int cfgVersionCode;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				String cfgVersionName = metaData
						.getString(LANVERIA_GODSDK_VERSION_NAME);
				cfgVersionCode = metaData.getInt(LANVERIA_GODSDK_VERSION_CODE);

				mDebug.i("GodSDK VersionCode == " + sdkVersionCode
						+ ", GodSDK Manifest VersionCode == " + cfgVersionCode);

				mDebug.i("GodSDK VersionName == " + sdkVersionName
						+ ", GodSDK Manifest VersionName == " + cfgVersionName);

				if (sdkVersionName.equals(cfgVersionName)
						&& sdkVersionCode == cfgVersionCode) {
					return true;
				}
			}
		} catch (NameNotFoundException e) {
			mDebug.e("isVersionConfigRight Exception ", e);
		}
		return false;
	}

	/**
	 * 读取android渠道号注释信息
	 * 
	 * @param zipfile
	 */
	private static void readComment(File zipfile) {

		// Scans backwards from the last byte for the ZIP end-of-central-directory signature 50 4B
		// 05 06, first matching its last byte and then rereading the four bytes that start three
		// bytes earlier.
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(zipfile, "r");
			long index = raf.length();
			byte[] buffer = null;
			int offset;
			long commentIndex = 0;
			// 读取末尾`PK.`前的注释长度，还有注释
			for (int i = 1;; i++) {
				byte magic;
				// 从文件末尾向前查找EOCD标志
				commentIndex = index - i;
				// Reaching the start of the file without a match leaves the symbol as it was.
				if (commentIndex < 0) {
					break;
				}
				raf.seek(commentIndex);

				magic = raf.readByte();
				if (magic == (byte) 0x6) {
					raf.seek(commentIndex - 3);
					byte[] buff = new byte[4];
					raf.readFully(buff);
					if (buff[0] == 0x50 && buff[1] == 0x4B && buff[2] == 0x5
							&& buff[3] == 0x6) {
						// 找到开头PK.标志
						buffer = new byte[18];
						raf.readFully(buffer);
						// 注释长度按小端顺序存放
						offset = ((buffer[16] & 0xFF))
								| ((buffer[17] & 0xFF) << 8);

						System.out.println("" + offset);
						if (offset > 0) {
							byte[] tmp = new byte[offset];

							raf.readFully(tmp);
							String comment = new String(tmp, "UTF-8");
							// The comment is cut at the first comma or semicolon and the text
							// after the first '=' in that piece is kept, e.g. "channel=abc;x=1"
							// gives "abc".
							String[] channel_comment = comment.split("[,;]");
							GODSDK_SYMBOL = channel_comment[0].split("=")[1];
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure here, including a first piece without '=', leaves the symbol empty.
			mDebug.e("readComment Exception ", e);
			GODSDK_SYMBOL = "";
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * 将任务放到主线程中执行
	 * 
	 * @param task
	 */
	public static void runOnMainThread(Runnable task) {
		// Prefers the main-thread Handler, falls back to runOnUiThread of a UI Activity, and if
		// neither is available the task is dropped without notice.
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(task);
		} else if (sUIContext != null && sUIContext instanceof Activity) {
			((Activity) sUIContext).runOnUiThread(task);
		}
	}

	/**
	 * 设置SDK的Activity Request Code,由内部DEMO进行一次性的传入
	 * 
	 * @param iterator
	 * @return void
	 */
	private void setActivityRequestCodeIterator(
			IGodSDKIterator<Integer> iterator) {
		mActivityRequestCodeIterator = iterator;
	}

	/**
	 * 设置第三方SDK的初始化状态
	 * 
	 * @param isInitSuccess
	 * @see #isInitSuccess()
	 */
	private void setIsInitSuccess(boolean isInitSuccess) {
		// Guarded by mInitLock so isInitSuccess on another thread sees the latest value.
		synchronized (mInitLock) {
			mIsInitSuccess = isInitSuccess;
		}
	}

	/**
	 * 同步初始化_instance对象
	 * 
	 * @return void
	 */
	private synchronized static void syncInit() {
		if (instance == null) {
			instance = new GodSDK();
		}
	}

	/**
	 * 同步的获取APK中的渠道号字符串
	 * 
	 * @return void
	 */
	private synchronized static void syncInitChannelSymbol(Context context) {
		// Any non-null value, including the empty string stored after a failed read, returns here
		// so the asset is not read again.
		if (GODSDK_SYMBOL != null) {
			return;
		}

		// 首先通过渠道配置文件的方式读取渠道号
		BufferedReader reader = null;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(context.getResources().getAssets()
					.open(GODSDK_CHANNEL_SYMBOL_FILENAME));
			reader = new BufferedReader(isr);
			String sRead = "";
			String result = "";
			// Lines are joined without separators and every space is then removed, e.g. "abc " and
			// "d" become "abcd".
			while ((sRead = reader.readLine()) != null) {
				result += sRead;
			}
			reader.close();
			isr.close();

			GODSDK_SYMBOL = result.replace(" ", "").trim();
		} catch (IOException e) {
			// Storing the empty string, rather than leaving null, lets getChannelSymbol fall
			// through to the APK comment.
			GODSDK_SYMBOL = "";
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 同步的读取android的apk中的渠道号的注释字段
	 * 
	 * @param context
	 */
	private synchronized static void syncInitChannelSymbolByEOCDField(
			Context context) {

		// 其次通过EOCD数据段的方式读取渠道号

		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			// sourceDir is the path of the installed APK file, whose trailing ZIP record
			// readComment parses.
			String sourceDir = info.applicationInfo.sourceDir;
			File f = new File(sourceDir);
			readComment(f);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于调用某一个插件中的特殊方法实现业务功能
	 * 
	 * @param classOrTag
	 *            指定插件的类名
	 * @param methodName
	 *            配置调用第三方的方法名
	 * @param methodParamsMap
	 *            调用第三方的方法所需要的参数，是一个Map
	 * @param listener
	 *            回调方式的调用情况，通常是网络操作等
	 * @return Object 部分方法的实时返回
	 * @see com.lanveria.godsdk.callback.SpecialMethodListener
	 */
	public Object callSpecialMethod(final String classOrTag,
			String methodName, Map methodParamsMap,
			final SpecialMethodListener listener) {
		try {
			// Unknown names, or any call before init, return null without telling the listener.
			if (mSDKObjectMap == null || !mSDKObjectMap.containsKey(classOrTag)) {
				return null;
			}
			SDKPluginProtocol pluginInterface = mSDKObjectMap.get(classOrTag);

			// The method is found on the class named classOrTag with the signature (Map,
			// SpecialMethodListener); any exception is reported to the listener on the main thread
			// with main status 30100, sub status -2, and null is returned.
			return ReflectUtils.invokeMethod(classOrTag, methodName,
					new Class[] { Map.class, SpecialMethodListener.class },
					pluginInterface, new Object[] { methodParamsMap, listener });
		} catch (Exception e) {
			mDebug.e("callSpecialMethod " + methodName + "Exception", e);
			if (listener != null) {
				runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(30100);
						status.setSubStatus(-2);
						status.setMsg("callSpecialMethod发生异常");
						listener.onCallFailed(status, null);
					}
				});
			}
		}
		return null;
	}

	/**
	 * 提供一个Activity Request Code, 存取管理以不与内部DEMO中的ActivityRequestCode相冲突
	 * 
	 * @return
	 * @throws Exception
	 */
	synchronized int getActivityRequestCode() throws Exception {
		// Synchronized so two callers never draw the same code from the shared iterator.
		if (mActivityRequestCodeIterator == null) {
			throw new Exception("没有设置可以获取Activity Request Code 的Iterator!");
		}
		if (!mActivityRequestCodeIterator.hasNext()) {
			throw new Exception("没有足够的Activity Request Code可供使用!");
		}
		return mActivityRequestCodeIterator.next();
	}

	/**
	 * 获取Debugger开启状态,由DEMO通过调用setDebugMode(boolean)来设置Debug模式
	 * 
	 * @return boolean True为Debugger开启，False为Debugger未开启
	 * @see #setDebugMode(boolean)
	 */
	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	/**
	 * 获取Debug的标签
	 * 
	 * @return String Tag字符串
	 */
	@Override
	public String getDebugTag() {
		return TAG;
	}

	public Debug getDebugger() {
		return mDebug;
	}

	/**
	 * 获得SDK配置文件中的插件列表对象
	 * 
	 * @return List<Plugin>
	 */
	List<GodSDKConfigParser.Plugin> getPluginList() {
		return mPluginList;
	}

	/**
	 * 获得SDK配置文件中的特定类型插件列表对象
	 * 
	 * @param plugin
	 *            IPlugin类型
	 * @return
	 * @throws Exception
	 * @see PluginType
	 */
	List<GodSDKConfigParser.Plugin> getPluginListByType(IPlugin plugin)
			throws Exception {
		return getPluginListByType(plugin.getPluginType());
	}

	/**
	 * 获得SDK配置文件中的特定类型插件列表对象
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 * @see PluginType
	 */
	List<GodSDKConfigParser.Plugin> getPluginListByType(PluginType type)
			throws Exception {
		// Returns null rather than an empty list when no plugin list is loaded, so callers must
		// handle both.
		if (mPluginList == null || mPluginList.size() == 0) {
			return null;
		}
		List<GodSDKConfigParser.Plugin> resultList = new ArrayList<GodSDKConfigParser.Plugin>();
		for (GodSDKConfigParser.Plugin p : mPluginList) {
			try {
				// The configured type is a bit mask: a value of 3 matches types whose value is 1
				// or 2, but not 4, because 3 & 4 is 0.
				int plugintype = Integer.valueOf(p.getPluginType());
				if ((plugintype & type.getType()) == type.getType()) {
					resultList.add(p);
				}
			} catch (NumberFormatException e) {
				mDebug.e("Plugin Type NumberFormatException plugin.getPluginType() = "
						+ p.getPluginType(), e);
			}
		}
		return resultList;
	}

	/**
	 * 通过真实SDK接入类名获取此真实SDK接入的实体类 </p> 注:通过父类SDKPluginProtocol来返回, 所有本方法仅适用于使用:
	 * {@link com.lanveria.godsdk.protocol.SDKPluginProtocol} 父类接口方法
	 * 
	 * @param className
	 *            真实SDK类名
	 * @return {@link com.lanveria.godsdk.protocol.SDKPluginProtocol}
	 */
	SDKPluginProtocol getPluginObjectByClassName(String className) {
		if (mSDKObjectMap == null) {
			return null;
		}
		return mSDKObjectMap.get(className);
	}

	/**
	 * 获得插件的类型
	 * 
	 * @return PluginType.SDK
	 */
	@Override
	public PluginType getPluginType() {
		return PluginType.SDK;
	}

	/**
	 * 获取SDK 外层的监听
	 * 
	 * @return
	 */
	SDKListener getSDKListener() {
		return mOutsideSdkListener;
	}

	/**
	 * 获取GodSDK版本号
	 */
	@Override
	public int getVersionCode() {
		return GODSDK_VERSION_CODE;
	}

	/**
	 * 获取GodSDK版本号名
	 */
	@Override
	public String getVersionName() {
		return GODSDK_VERSION_NAME;
	}

	/**
	 * 初始化GodSDK 初始化GodSDK,读取GODSDK_CONFIG_FILENAME中的配置信息班初始化SDK类对象 </p>
	 * 
	 * @param activity
	 *            对话Activity
	 * 
	 * @return boolean 初始化成功返回True,失败返回False
	 */
	@Override
	public boolean initSDK(Activity activity,
			IGodSDKIterator<Integer> actReqCodeIterator,
			String... excludeClassNames) {
		// A second call returns true without rereading the config or replacing the request-code
		// iterator.
		if (isInitSuccess()) {
			mDebug.i("GodSDK.initSDK已经调用过");
			return true;
		}
		// The iterator is stored and the IAP and account singletons are queried even when plugin
		// initialization failed.
		boolean initSDK = initPluginInfo(activity, excludeClassNames);
		setActivityRequestCodeIterator(actReqCodeIterator);

		/**
		 * 获取内部SDK支持的支付方式
		 */
		GodSDKIAP.getInstance().getSupportingPmodes();
		GodSDKAccount.getInstance().getSupportLoginTags();

		return initSDK;
	}

	/**
	 * 获取GodSDK初始化状态
	 * 
	 * @return boolean 已初始化返回True,否则False
	 * @see #setIsInitSuccess(boolean)
	 */
	public boolean isInitSuccess() {
		synchronized (mInitLock) {
			return mIsInitSuccess;
		}

	}

	/**
	 * GodSDK是否需要显示退出框
	 * 
	 * @return 只要有一个第三方显示的true则返回
	 */
	@Override
	public synchronized boolean isQuitRequired() {
		// The answer is cached after the first complete check; if an earlier check threw, the flag
		// stays false and the list is cleared here so a retry does not record names twice.
		if (mIsQuitRequiredChecked) {
			if (mQuitRequiredClassName != null
					&& mQuitRequiredClassName.size() > 0) {
				return true;
			}
			return false;
		} else {
			if (mQuitRequiredClassName != null)
				mQuitRequiredClassName.clear();
			else
				mQuitRequiredClassName = new ArrayList<String>();
		}

		boolean isQuitRequired = false;

		try {
			// Before init the map is null, so this throws, the error is logged, false is returned
			// and the flag stays unset for a later retry.
			Set<String> keys = mSDKObjectMap.keySet();
			for (String key : keys) {
				if ((Boolean) ReflectUtils.invokeMethod(
						SDKPluginProtocol.class, "isQuitRequired", null,
						mSDKObjectMap.get(key), null)) {
					isQuitRequired = true;
					mQuitRequiredClassName.add(key);
				}
			}
			mIsQuitRequiredChecked = true;
		} catch (Exception e) {
			mDebug.e("isQuitRequired Exception", e);
		}

		return isQuitRequired;
	}

	/**
	 * Builds the stack trace of tr and then prints each nested cause in turn into the same text,
	 * returning it without logging it.
	 */
	public String printExceptionMsg(Throwable tr) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		Throwable cause = tr.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}

		pw.close();
		return sw.toString();
	}

	/**
	 * 退出GodSDK,调用需要退出框的第三方SDK的退出接口
	 * 
	 * @param activity
	 *            对话Activity
	 */
	@Override
	public void quit(final Activity activity) {
		// The counter is reset before the calls so onQuitSuccess counts only this round; a plugin
		// whose quit throws is logged and skipped, and then the count never reaches the list size.
		if (isQuitRequired()) {
			mAlreadyQuitSDKNum = 0;
			for (String className : mQuitRequiredClassName) {
				try {
					ReflectUtils.invokeMethod(SDKPluginProtocol.class, "quit",
							new Class<?>[] { Activity.class, SDKListener.class },
							mSDKObjectMap.get(className), new Object[] {
									activity, mInsideListener });
				} catch (Exception e) {
					mDebug.e(className + " quit Exception", e);
				}
			}
		}
	}

	/**
	 * 自动释放各SDK内部资源
	 * 
	 * @param activity
	 *            对话Activity
	 */
	@Override
	public void release(Activity activity) {
		// Does nothing before init; errors from a plugin's release are swallowed so the remaining
		// plugins are still released.
		if (mSDKObjectMap == null || mSDKObjectMap.size() <= 0) {
			return;
		}
		Set<String> keySet = mSDKObjectMap.keySet();
		for (String className : keySet) {
			try {
				ReflectUtils.invokeMethod(SDKPluginProtocol.class, "release",
						new Class<?>[] { Activity.class },
						mSDKObjectMap.get(className), new Object[] { activity });
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 设置DEBUGGER 模式
	 * 
	 * @param debugMode
	 *            设置DEBUGGER模式
	 */
	@Override
	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	/**
	 * 设置外部SDK监听的回调函数
	 * 
	 * @param listener
	 *            SDK回调监听
	 */
	@Override
	public void setSDKListener(SDKListener listener) {
		// Callbacks read this field when they fire, so it must be set before initSDK to hear
		// version and init failures.
		mOutsideSdkListener = listener;
	}
}
