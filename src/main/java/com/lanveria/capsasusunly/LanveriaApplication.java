/*
 * Sets up process-wide services when the app starts: Umeng analytics, a default handler that
 * reports uncaught exceptions, and the CommonInterface implementation that CommonController hands
 * to the rest of the code. The interface maps string and integer requests from the game, such as
 * login types, share types and exit modes, onto the login, payment, push, ad and SDK singletons.
 * It also supplies app resources such as the Facebook app id and the share icon.
 */
package com.lanveria.capsasusunly;

import android.app.Application;
import android.os.Build;

import com.lanveria.CommonController;
import com.lanveria.CommonInterface;
import com.lanveria.analytics.UmengAnalyticsController;
import com.lanveria.firebase.AdMobManager;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.login.LoginController;
import com.lanveria.made.AppAccelerometer;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaController;
import com.lanveria.made.AppSoundController;
import com.lanveria.pay.GodController;
import com.lanveria.platform.interactive.AnalyticsEvent;
import com.lanveria.platform.interactive.NormalEvent;
import com.lanveria.push.GcmPushController;
import com.lanveria.utils.NetworkTypeController;
import com.umeng.analytics.MobclickAgent;

public class LanveriaApplication extends Application{
	
	 @Override
	public void onCreate() {
		super.onCreate();
		// Analytics starts first; the default handler installed next replaces the platform's for
		// every thread, so any uncaught exception goes to handleUncaughtException.
		UmengAnalyticsController.getInstance().init(getApplicationContext());

		// 异常处理，不需要处理时注释掉这两句即可！
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				LanveriaApplication.this.handleUncaughtException(thread, ex);
			}
		});
        initCommonInterface();
	}

	/**
	 * 处理异常并上报
	 */
	private void handleUncaughtException(Thread thread, Throwable ex) {
    	String threadName = thread.getName();
    	StringBuffer sb = new StringBuffer("");
		sb.append("Error :"+ex.toString()+"\n");
		sb.append("PhoneModel:"+Build.MODEL+"\n");
		sb.append("OsVersion:"+Build.VERSION.RELEASE+"\n");
		sb.append("Cause by: "+"\n");

		// The report lists the cause's stack frames when the exception has a cause, otherwise its
		// own frames; only one level of cause is followed.
		Throwable cause = ex.getCause();
		StackTraceElement[] message = null;
		if (cause != null)
			message = cause.getStackTrace();
		else
			message = ex.getStackTrace();

		if (message != null) {
			for (int i=0;i<message.length;i++) {
				sb.append(message[i].toString()+"\n");
			}
		}
		
		// The report is sent before the exit decision, so it is made for every thread; a null
		// thread name leads to exit like any name other than GLThread.Lua.
		AnalyticsEvent.getInstance().reportError(sb.toString());
    	//GLThread.Lua线程异常不退出游戏
    	if(threadName == null || !threadName.equals("GLThread.Lua")){
    		NormalEvent.getInstance().exitGame();
    	}
	}
	
	private void initCommonInterface() {
		CommonInterface commonInterface = new CommonInterface() {
			@Override
			public void Login(String loginType){
				// Only guestLogin and FBLogin act, mapping to login types 1 and 2; oppoLogin,
				// wechatLogin and any other name do nothing.
				if(loginType.equals("guestLogin")){
					LoginController.getInstance().login(1);
				} else if(loginType.equals("FBLogin")){
					LoginController.getInstance().login(2);
				} else if(loginType.equals("oppoLogin")){
					
				} else if(loginType.equals("wechatLogin")){
					
				}
			}

			@Override
			public void Logout(String type) {
			}

			@Override
			public void getUUID() {
				LoginController.getInstance().getUUID();
			}

			/**
			 * 设置backup用户偏好设置
			 */
			@Override
			public void writeUserPreference() {
				LoginController.getInstance().setSusunData();
			}

			@Override
			public void Pay(String goodID) {
				GodController.getInstance().godPay(goodID);
			}

			@Override
			public String getFbAppID() {
				return LanveriaApplication.this.getApplicationContext().getString(R.string.fb_app_id);
			}
			
			@Override
			public Class<?> getGameActivityClass() {
				return GameActivity.class;
			}
			
			@Override
			public String getPATH_UPDATE_LUA() {
				return LoginController.PATH_UPDATE_LUA;
			}
			
			@Override
			public int getShareIcon() {
				return R.drawable.share_icon;
			}
			
			@Override
			public void ExitGame(String share) {
				// oppoGameExit leaves shutdown to the payment SDK's quit; any other value releases
				// the network receiver, accelerometer and audio, then finishes the activity and
				// kills the process.
				if (share.equals("oppoGameExit")) {
					GodSDK.getInstance().quit(AppActivity.mActivity);
				} else {
					NetworkTypeController.getInstance().unregistNetworkReceiver();
					AppAccelerometer.getInstance().disableAccelerometer();
					AppMediaController.getInstance().releaseMediaController();
					AppSoundController.getInstance().releaseSoundController();
					// Umeng is told about the kill before killProcess, since no code runs in this
					// process after that call.
					MobclickAgent.onKillProcess(AppActivity.mActivity);
					if(AppActivity.mActivity != null){
						AppActivity.mActivity.finish();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}		
			}
			
			@Override
			public void share(int type, String content) {
				// Type 10 sends a plain Facebook share and type 11 a merge-then-share request; any
				// other type does nothing.
				if(type == 10){
					NormalEvent.getInstance().fbShare(
							"shareToFaceBook");
				} else if(type == 11){
					NormalEvent.getInstance().callMergeAndShareToFb(
							"callMergeAndShareToFb");
				}
			}

			@Override
			public void gcmJump() {
				GcmPushController.getInstance().checkGcmJump();
			}
			
			@Override
			public void fbJump() {
				GcmPushController.getInstance().checkFbJump();
			}
			
			@Override
			public String getBackupData() {
				return LoginController.getInstance().getBackupData();
			}
		
			@Override
			public String getUUIDAndSetBackup() {
				return LoginController.getInstance().getUUIDAndSetBackup();
			}
			@Override
			public void showAdMobRewardVideo() {
				AdMobManager.getInstance().showRewardVideoAd ();
			}

			@Override
			public void getAdMobVideoLoaded() {
				AdMobManager.getInstance().getAdMobVideoLoaded ();
			}

		};
		// Registering the implementation with CommonController is what lets other callers reach
		// these methods.
		CommonController.getInstance().setCommonInterface(commonInterface);
	}
}
