/*
 * Hosts the game: on first resume it builds a GL surface view plus a boot surface, and keeps the
 * static mActivity and screen size that other classes read. It pauses, resumes or rebuilds the GL
 * view with the lifecycle. Lua and the native dictionary are reached through JNI; the public
 * wrappers call native code only on the GL view's thread, and other threads hand work over with
 * runOnLuaThread. A Handler made during setup takes numeric messages for an error dialog, request
 * timeouts and hiding the boot surface.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanveria.analytics.AdAnalyticsController;
import com.lanveria.facebook.Facebook;
import com.lanveria.network.AppHttpRequestController;
import com.lanveria.platform.interactive.NormalEvent;
import com.lanveria.platform.interactive.PlatformAutoEvent;
import com.lanveria.utils.NetworkTypeController;
import com.lanveria.widget.AppEditBoxView;

import common.boyaa.com.commonsdk.R;

/**
 * activity创建逻辑，
 * 
 *
 */
public class AppActivity extends Activity {
	static {
		// Both libraries load when the class is first used, before any native method below can
		// run.
		System.loadLibrary("lua");
		System.loadLibrary("lanveria20");
	}

	/**
	 * Set in onCreate, and read by LoginController, LocalLogin and AppAccelerometer to reach the
	 * activity.
	 */
	public static AppActivity mActivity;
	/**
	 * Filled by getScreenSize during setup, and used as the size of both surface views.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;

	public AppGLSurfaceView mSurfaceView = null;
	public SurfaceView mBootSurfaceView = null;
	public boolean isActivityInit = false;
	public boolean isBootFinish = false;
	public AppEditBoxView mEdit;
	public int index = 1;
	public FrameLayout mGlFrameLayout;
	public FrameLayout mOtherFrameLayout;

	public class AppHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what 1 shows a dialog whose only button ends the game through NormalEvent.exitGame.
			if (msg.what == 1) {// error quit
				new AlertDialog.Builder(mActivity)
						.setTitle("message")
						.setMessage("device not support openGL!")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										NormalEvent.getInstance().exitGame();
									}
								}).create().show();
			}
			if (msg.what == 2) {
				// what 2 passes the whole message to the HTTP controller for timeout handling.
				AppHttpRequestController.getInstance().handleTimeout(msg);
			}
			if (msg.what == 3) {// 延迟删除启动Surface
				// what 3 hides the boot surface only if it exists and is still visible, so a
				// repeated message changes nothing.
				if (mBootSurfaceView != null
						&& mBootSurfaceView.getVisibility() == View.VISIBLE) {
					mBootSurfaceView.setVisibility(View.GONE);
				}
			}
		}
	}

	private AppHandler mHandler;

	/**
	 * Null until initApplicationView succeeds.
	 */
	public AppHandler getmHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so the static reference is ready for the singletons used later in
		// startup.
		mActivity = this;
		Facebook.getInstance().initFacebook();//初始化
		isBootFinish = false;

		// 设置全屏（不隐藏活动栏）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before any content is set; setContentView comes later, in
		// initApplicationView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 隐藏活动（保证隐藏活动栏）
		getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		//读取权限
		SharedPreferences sharedPreferences = getSharedPreferences("permission",MODE_PRIVATE);
		// Only the agree button of showPermissionDialog stores this flag, so the dialog returns on
		// each launch until it is accepted.
		boolean isApprove = sharedPreferences.getBoolean("isApprove",false);
		if(!isApprove){//用户未被授权
			showPermissionDialog();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();// 首先调用父类的onStart()
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the enable and register calls in onResume, so the sensor and the network
		// receiver are active only between resume and stop.
		AppAccelerometer.getInstance().disableAccelerometer();
		NetworkTypeController.getInstance().unregistNetworkReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(" gl life", "system  activity onPause");
		if (mSurfaceView != null) {
			// The GL view is paused but kept, and onResume resumes the same instance.
			mSurfaceView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isActivityInit stays false while the keyguard blocks input, so setup is retried on each
		// resume until it returns true.
		if (isActivityInit == false) {
			isActivityInit = initApplicationView(R.layout.activity_game);
		} else {
			if (mSurfaceView != null) {
				Log.d(" gl life", "system  activity onResume");
				mSurfaceView.onResume();
			} else {
				// A GL view missing after setup is recreated and added to the layout again.
				resetGlSurfaceView();
			}
		}
		// Called on every resume; the accelerometer's own flag prevents a double registration.
		AppAccelerometer.getInstance().enableAccelerometer();
		NetworkTypeController.getInstance().registNetworkReceiver();
	}

	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	/**
	 * 初始化界面
	 *
	 * @param layoutId
	 */
	protected boolean initApplicationView(int layoutId) {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean status = km.inKeyguardRestrictedInputMode();
		if (status) {//锁屏或者拨打电话时候，有可能出现暂停状态。
			return false;
		}
		// The screen size must be known before the surface views are built, since their layout
		// params use it.
		getScreenSize();

		AppBitmap.setContext(this);

		setContentView(layoutId);

		mGlFrameLayout = findViewById(R.id.for_gl);
		mOtherFrameLayout = findViewById(R.id.for_other);

		//GLSurfaceView控件 
		resetGlSurfaceView();
		// The boot surface is added after the GL view, so the FrameLayout draws it on top until
		// message 3 hides it.
		resetBootSurfaceView();
		//handler
		mHandler = new AppHandler();

		NetworkTypeController.getInstance().initNetworkController();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AdAnalyticsController.getInstance().initAdAnalytics();
		// Returning true is what marks setup as done in onResume.
		return true;
	}

	private void resetBootSurfaceView() {
		mBootSurfaceView = new SurfaceView(mActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
		mBootSurfaceView.setLayoutParams(params);
		mGlFrameLayout.addView(mBootSurfaceView);
	}

	/**
	 * 重新创建GL SurfaceView并加入布局
	 */
	private void resetGlSurfaceView() {
		mSurfaceView = new AppGLSurfaceView(mActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mScreenWidth, mScreenHeight);
		mSurfaceView.setLayoutParams(params);
		mGlFrameLayout.addView(mSurfaceView);
	}

	public void GLCallBack() {

	}

	public void runOnLuaThread(Runnable r) {
		// Without a GL view the Runnable is dropped, neither run nor kept for later.
		if (mSurfaceView != null)
			mSurfaceView.queueEvent(r);
	}

	/*
	 * 判断当前线程是否是gl线程没有，如果是，证明可以的addLuaThread
	 */
	public boolean checkIsGlThread() {
		// Every dict, sys and call_lua wrapper relies on this check and returns its fallback when
		// it fails.
		if (mSurfaceView == null) {
			return false;
		} else {
			if (mSurfaceView.isGLThread()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * @param str
	 * @return 往lua发送数据
	 */
	public int call_lua(String str) {
		// Off the GL thread this returns -1 without calling native code.
		if (!checkIsGlThread()) {
			return -1;
		}
		return callLua(str);
	}

	public double dict_get_double(String section, String key,
			double default_value) {
		if (!checkIsGlThread()) {
			return default_value;
		}
		return dictGetDouble(section, key, default_value);
	}

	public int dict_get_int(String section, String key, int default_value) {
		if (!checkIsGlThread()) {
			return default_value;
		}
		return dictGetInt(section, key, default_value);
	}
	/**
	 * interface of dict_get_string
	 * @param section  section name
	 * @param key      key name
	 * @return if success return value, else return null
	 */
	public String dict_get_string(String section, String key) {
		if (!checkIsGlThread()) {
			return null;
		}
		// Native null and native empty both read as "", so a null result from this method means
		// only a wrong-thread call.
		byte[] bs = dictGetString(section, key);
		if (bs == null || bs.length == 0) {
			return "";
		}
		return new String(bs);
	}

	public String sys_get_string(String key) {
		if (!checkIsGlThread()) {
			return null;
		}
		return sysGetString(key);
	}
	/**
	 * interface of dict_set_int
	 * @param section
	 * @param key
	 * @param value
	 */
	public int dict_set_int(String section, String key, int value) {
		if (!checkIsGlThread()) {
			return -1;
		}
		return dictSetInt(section, key, value);
	}
	public int sys_set_int(String key, int value) {
		if (!checkIsGlThread()) {
			return -1;
		}
		return sysSetInt(key, value);
	}

	/**
	 * interface of dict_set_string
	 * @param section  section name
	 * @param key      key name
	 * @param value value string
	 * @return 0 when ok, -1 when failed
	 */
	public int dict_set_string(String section, String key, String value) {
		//在gl线程中运行
		if (!checkIsGlThread()) {
			return -1;
		}
		int result;
		// A null or empty value reaches native code as a null array, not an empty one.
		if (value == null || value.length() == 0) {
			result = dictSetString(section, key, null);
		} else {
			// getBytes uses the default charset, which is UTF-8 on Android.
			result = dictSetString(section, key, value.getBytes());
		}
		return result;
	}

	public int dict_set_double(String section, String key, double value) {
		if (!checkIsGlThread()) {
			return -1;
		}
		return dictSetDouble(section, key, value);
	}

	// jni interface
	private static native int callLua(String str);

	/**
	 * Raw JNI entry points; call them only through the thread-checked wrappers above.
	 */
	private static native int dictSetInt(String section, String key, int value);

	private static native double dictGetDouble(String section, String key,
											   double default_value);

	private static native int dictGetInt(String section, String key,
										 int default_value);

	private static native byte[] dictGetString(String section, String key);

	private static native int dictSetString(String section, String key,
											byte[] value);

	private static native int dictDelete(String key);

	private static native int dictSetDouble(String section, String key,
											double value);

	private static native String sysGetString(String key);
	private static native int sysSetInt(String key, int value);
	private static native double sysGetDouble(String key,
											  double default_value);
	private static native int sysGetInt(String key,
										int default_value);
	private static native int sysSetDouble(String key, double value);
	private static native int sysSetString(String key, String value);

	public static native void nativeCloseIme(byte[] desc, int keyCode);

	public static void openIMEEdit(byte[] content, byte[] info, int inputMode, int inputFlag, int returnType,
			int maxLength) {
		// This and the audio methods below are static pass-throughs to the PlatformAutoEvent
		// singleton and need no activity instance.
		PlatformAutoEvent.getInstance()
				.openIMEEdit(content, info, inputMode, inputFlag, returnType, maxLength);
	}

	public static void closeIMEEdit() {
		PlatformAutoEvent.getInstance().closeIMEEdit();
	}

	// app tools
	public static void playBackgroundMusic(String path, boolean isLoop) {
		PlatformAutoEvent.getInstance().playBackgroundMusic(path, isLoop);
	}

	public static void preloadBackgroundMusic(String path) {
		PlatformAutoEvent.getInstance().preloadBackgroundMusic(path);
	}

	public static void stopBackgroundMusic() {
		PlatformAutoEvent.getInstance().stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		PlatformAutoEvent.getInstance().pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		PlatformAutoEvent.getInstance().resumeBackgroundMusic();
	}

	public static int playEffect(String path, boolean isLoop) {
		return PlatformAutoEvent.getInstance().playEffect(path, isLoop);
	}

	public static void stopEffect(int id) {
		PlatformAutoEvent.getInstance().stopEffect(id);
	}

	public static boolean isBackgroundMusicPlaying() {
		return PlatformAutoEvent.getInstance().isBackgroundMusicPlaying();
	}

	public static void setBackgroundMusicVolume(float volume) {
		PlatformAutoEvent.getInstance().setBackgroundMusicVolume(volume);
	}

	public static float getBackgroundMusicVolume() {
		return PlatformAutoEvent.getInstance().getBackgroundMusicVolume();
	}

	public static void setAnimationInterval(double interval) {
		PlatformAutoEvent.getInstance().setAnimationInterval(interval);
	}

	private void showPermissionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Agree is placed in the negative slot and refuse in the positive slot.
		// setCancelable(false) forces a choice between them.
		builder.setMessage(R.string.permission_explain)
				.setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//保存已经授权
						SharedPreferences.Editor editor = getSharedPreferences("permission",MODE_PRIVATE).edit();
						// commit writes synchronously, so the approval is saved before the dialog
						// closes.
						editor.putBoolean("isApprove",true);
						editor.commit();
						dialogInterface.dismiss();
					}
				})
				.setPositiveButton(R.string.refuse, new DialogInterface.OnClickListener() {
					// Refusing only finishes the activity and stores nothing, so the dialog
					// appears again at the next launch.
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//退出应用
						finish();
					}
				}).setCancelable(false).show();
	}
}
