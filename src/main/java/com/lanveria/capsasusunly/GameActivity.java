/*
 * Hosts the game screen and ties it to the login, payment, push, analytics and ad singletons
 * across the activity lifecycle. onCreate sets up the view and runs init, then passes the launch
 * intent to the push controller. Later intents reach only the invite handler. Pause, resume and
 * destroy are forwarded to analytics, ads and the payment SDK, and onActivityResult routes results
 * to Facebook, the payment agent and the image selector.
 */
package com.lanveria.capsasusunly;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.analytics.UmengAnalyticsController;
import com.lanveria.facebook.Facebook;
import com.lanveria.firebase.AdMobManager;
import com.lanveria.firebase.RemoteConfigManger;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.login.LoginController;
import com.lanveria.made.AppActivity;
import com.lanveria.pay.GodController;
import com.lanveria.push.GcmPushController;
import com.lanveria.utils.image.ImageHelper;
import com.lanveria.utils.image.ImageSelector;

public class GameActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActivityInit = initApplicationView(R.layout.activity_game);
		init();
		//处理启动时的GCM推送和FB邀请Intent
		GcmPushController.getInstance().receiveGcmIntent(getIntent());
		// false marks this as the launch intent; onNewIntent passes true for intents delivered
		// while the activity is already running.
		GcmPushController.getInstance().receiveFbInviteIntent(getIntent(), false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GcmPushController.getInstance().receiveFbInviteIntent(intent, true);
	}

	// 初始化登录、支付、启动动画、远程配置和广告
	private void init() {
		LoginController.getInstance().initLoginController();
		LoginController.getInstance().initGuestAccountBackup();
		GodController.getInstance().initGodSdk();
		// The boot video plays on mBootSurfaceView, and only when it completes is isBootFinish set
		// and focus moved to the game surface.
		new BootLoader(mBootSurfaceView, "bootloader.mp4",
				new BootLoader.BootListener() {
					@Override
					public void complete() {
						isBootFinish = true;
						mSurfaceView.requestFocus();
					}
				});
		RemoteConfigManger.getInstance().initRemoteConfig();
        AdMobManager.getInstance ().initAdMobSdk (this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GodController.getInstance().releaseGod();
        AdMobManager.getInstance().destroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengAnalyticsController.getInstance().onPause();
        AdMobManager.getInstance().pause ();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengAnalyticsController.getInstance().onResume();
        AdMobManager.getInstance().resume();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook request codes are forwarded before the RESULT_OK check, so cancelled or failed
		// Facebook flows still reach their callback.
		if(requestCode == Facebook.FB_LOGIN_REQUEST_CODE ||
				requestCode == Facebook.FB_SHARE_REQUEST_CODE ||
				requestCode == Facebook.FB_GAME_REQUEST_REQUEST_CODE){
			Facebook.getInstance().sent2Callback(requestCode, resultCode, data);
		}
		
		// Every result also goes to the payment agent, whatever its request code or result code.
		ActivityAgent.onActivityResult(this, requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;

		// Image results are handled only for RESULT_OK, and each branch does nothing when the
		// matching selector object is null.
		try {
			switch (requestCode) {
			case ImageHelper.REQUEST_GALLERY: {
				if(ImageSelector.getInstance().localImage!=null)
				ImageSelector.getInstance().localImage
						.saveBitmap(data, ImageHelper.REQUEST_GALLERY);
			}
			break;
			case ImageHelper.REQUEST_CAMERA: {
				if(ImageSelector.getInstance().cameraImage!=null)
				ImageSelector.getInstance().cameraImage.doCropPhoto();
			}
			break;
			case 1003: {
				if(ImageSelector.getInstance().cameraImage!=null)
				ImageSelector.getInstance().cameraImage.saveBitmap();
			}
			break;
			case 1004: {
				if(ImageSelector.getInstance().localImage!=null)
				ImageSelector.getInstance().localImage
						.saveBitmap(data, 1004);
			}
			break;

			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from saving or cropping is logged and shown to the user
			// as a failed upload instead of ending the activity.
			e.printStackTrace();
			Toast.makeText(GameActivity.this, "Upload failed,please try again", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
