/*
 * Bridges calls from Lua to Android features such as login, Facebook sharing and invites, app and
 * sub-game updates, image picking and upload, analytics, downloads, ads, sending the APK over
 * Bluetooth and deleting files. Several methods read a parameter string through
 * PublicEvent.getParam(methodName), sometimes parse it as JSON, and pass the values on to a
 * controller singleton. Work that touches views is posted with runOnUiThread. Work whose result
 * goes back to Lua is posted with runOnLuaThread or sent through PublicEvent.callLuaEvent. One
 * instance is created lazily and shared by every caller.
 */
package com.lanveria.platform.interactive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.CommonController;
import com.lanveria.events.EventsController;
import com.lanveria.facebook.Facebook;
import com.lanveria.made.AppAccelerometer;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaController;
import com.lanveria.made.AppSoundController;
import com.lanveria.network.AppHttpDownLoadController;
import com.lanveria.network.AppHttpRequestController;
import com.lanveria.network.volley.VolleyController;
import com.lanveria.update.UpdateController;
import com.lanveria.utils.NetUtil;
import com.lanveria.utils.NetworkTypeController;
import com.lanveria.utils.SdUtil;
import com.lanveria.utils.ZXingUtils;
import com.lanveria.utils.image.ImageSelector;
import com.umeng.analytics.MobclickAgent;

import common.boyaa.com.commonsdk.R;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * lua 调用的通用 Event
 */
public class NormalEvent {

	/**
	 * Created on the first getInstance call and returned unchanged after that; the class keeps no
	 * other state.
	 */
	private static NormalEvent mEvent;

	public static NormalEvent getInstance() {

		if (null == mEvent) {
			mEvent = new NormalEvent();
		}
		return mEvent;
	}

	/**
	 * 登陆
	 * @param methodName
	 */
	public void LoginType(String methodName) {
		// The string Lua stored under the key methodName + "_param" is passed to Login unparsed,
		// so its format is whatever Login expects.
		String param = PublicEvent.getInstance().getParam(methodName);
		Log.e("sps", "logintype=====" + param);
		CommonController.getInstance().getCommonInterface().Login(param);
	}

	/**
	 * 登出
	 * @param methodName
	 */
	public void LogoutType(String methodName) {
		String param = PublicEvent.getInstance().getParam(methodName);
		Log.e("sps", "LogoutType====" + param);
		CommonController.getInstance().getCommonInterface().Logout(param);
	}

	public void eventInit(String methodName) {
		EventsController.getInstance().initEventSdk(methodName);
	}

	/************************************************************
	 * 基本功能
	 ************************************************************/
	/**
	 * FaceBook 分享
	 * @param methodName
	 */
	public void fbShare(final String methodName) {
		Facebook.getInstance().shareToFaceBook(methodName, null);
	}

	/**
	 * 截屏合成分享图后分享到 FaceBook
	 * @param methodName
	 */
	public void callMergeAndShareToFb(String methodName) {
		// Expects JSON with shareMethod, shareUrl and language; optString returns "" for a missing
		// key, so a missing language falls through to the English banner below.
		String param = PublicEvent.getInstance().getParam(methodName);
		try {
			JSONObject paramObj = new JSONObject(param);
			final String shareMethod = paramObj.optString("shareMethod");
			final String shareUrl = paramObj.optString("shareUrl");
			final String language = paramObj.optString("language");
			final int width = AppActivity.mScreenWidth;
			final int height = AppActivity.mScreenHeight;
			// One int per screen pixel, and each int holds the four RGBA bytes that glReadPixels
			// writes for that pixel.
			final int[] screenPixels = new int[width * height];
			IntBuffer buffer = IntBuffer.wrap(screenPixels);
			((Buffer) buffer).position(0);
			// glReadPixels reads from the GL context that is current on the calling thread, so the
			// capture happens here, before any work is handed to the UI thread.
			GLES10.glReadPixels(0, 0, width, height, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buffer);
			// Decoding, composing and recycling happen on the UI thread; the runnable only reads
			// the captured screenPixels array and the final locals.
			AppActivity.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bitmap bgBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(),
							R.drawable.share_bg);
					// The QR code for shareUrl is generated at 103x103 and then scaled to the
					// 97x97 box it is drawn into below.
					Bitmap qrBmp = ZXingUtils.createQRImage(shareUrl, 103, 103);
					Bitmap screenshotFrameBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(),
							R.drawable.share_screenshot);
					Bitmap topBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(),
							R.drawable.share_top);
					Bitmap iconBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(),
							CommonController.getInstance().getCommonInterface().getShareIcon());
					Bitmap langBmp;
					// The language code picks the banner image: zh_HK and id_ID have their own
					// images, and every other value, including "", gets share_en.
					if (language.equals("zh_HK")) {
						langBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_hk);
					} else if (language.equals("id_ID")) {
						langBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_id);
					} else {
						langBmp = BitmapFactory.decodeResource(AppActivity.mActivity.getResources(), R.drawable.share_en);
					}

					// GL 读出的像素上下颠倒且为 RGBA，这里翻转行并交换红蓝通道
					int[] pixels = new int[width * height];
					for (int row = 0; row < height; row++) {
						int srcOffset = width * row;
						// GL row 0 is the bottom of the screen, so source row r goes to
						// destination row height-1-r; with height 4, row 0 starts at offset
						// 3*width.
						int dstOffset = (height - row - 1) * width;
						for (int col = 0; col < width; col++) {
							int pixel = screenPixels[srcOffset + col];
							// Keeps bytes 3 and 1 and swaps bytes 0 and 2. For example, 0x11223344
							// becomes 0x11003300 | 0x440000 | 0x22 = 0x11443322.
							pixels[dstOffset + col] = pixel & ~0xff00ff | pixel << 16 & 0xff0000 | pixel >> 16 & 0xff;
						}
					}
					// createBitmap reads the ints as ARGB colors, and RGB_565 keeps no alpha, so
					// the screenshot is stored opaque.
					Bitmap screenBmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);

					// The share image is a fixed 480x625 canvas. Layers are drawn in this order,
					// so each later one covers the earlier ones: background, screenshot scaled
					// into a 312x520 box at (86,15), frame, top overlay, QR code, the icon at
					// 72x72, and the banner at 292x126.
					final Bitmap shareBmp = Bitmap.createBitmap(480, 625, bgBmp.getConfig());
					Canvas canvas = new Canvas(shareBmp);
					Rect fullRect = new Rect(0, 0, 480, 625);
					canvas.drawBitmap(bgBmp, null, fullRect, null);
					canvas.drawBitmap(screenBmp, null, new Rect(86, 15, 398, 535), null);
					canvas.drawBitmap(screenshotFrameBmp, null, fullRect, null);
					canvas.drawBitmap(topBmp, null, fullRect, null);
					canvas.drawBitmap(qrBmp, null, new Rect(374, 522, 471, 619), null);
					canvas.drawBitmap(iconBmp, null, new Rect(290, 545, 362, 617), null);
					canvas.drawBitmap(langBmp, null, new Rect(0, 498, 292, 624), null);

					// The share runs on the Lua thread and uses shareBmp after this runnable has
					// returned, which is why shareBmp is not recycled with the source bitmaps.
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							Facebook.getInstance().shareToFaceBook(shareMethod, shareBmp);
						}
					});
					// The source bitmaps are recycled only after every one of them has been drawn
					// into shareBmp, because drawing needs their pixels.
					recycledBitmap(bgBmp);
					recycledBitmap(qrBmp);
					recycledBitmap(screenshotFrameBmp);
					recycledBitmap(topBmp);
					recycledBitmap(iconBmp);
					recycledBitmap(screenBmp);
					recycledBitmap(langBmp);
				}
			});
		} catch (JSONException e) {
			// If the JSON cannot be parsed, nothing is captured or shared, and no result is sent
			// back to Lua from here.
			e.printStackTrace();
		}
	}

	/**
	 * 更新 Google 应用
	 * @param methodName
	 */
	public void updateGoogleApp(String methodName) {
		UpdateController.getInstance().updateGoogleApp(methodName);
	}

	/**
	 * 退出游戏
	 */
	public void exitGame() {
		// Receivers, sensors and audio are released first, because killProcess below ends the
		// process at once and no code after it runs.
		NetworkTypeController.getInstance().unregistNetworkReceiver();
		AppAccelerometer.getInstance().disableAccelerometer();
		AppMediaController.getInstance().releaseMediaController();
		AppSoundController.getInstance().releaseSoundController();
		// Called before the process is killed so the analytics SDK can save its data.
		MobclickAgent.onKillProcess(AppActivity.mActivity);
		if (AppActivity.mActivity != null) {
			AppActivity.mActivity.finish();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 获得网络状态
	 */
	public void getNetWorkState() {
		int netWorkState = NetUtil.getNetWorkState(AppActivity.mActivity);
		// The three-argument overload stores the method name as the result string and puts the
		// network state code in the CallResult int slot.
		PublicEvent.getInstance().callLuaEvent("getNetWorkState", "getNetWorkState", netWorkState);
	}

	/**
	 * 获得机器UUID
	 */
	public void getUUID() {
		CommonController.getInstance().getCommonInterface().getUUID();
	}

	/**
	 * 更新APP
	 */
	public void updateApp(String methodName) {
		UpdateController.getInstance().executeUpdate(methodName);
	}

	public void recycledBitmap(Bitmap bmp) {
		// bmp must not be null. The isRecycled check lets the method be called more than once on
		// the same bitmap without harm.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * 子游戏解压
	 */
	public void callSubGameUnZip() {
		// The parameter is read under the fixed name "callSubGameUnZip", not a name passed in by
		// the caller.
		String param = PublicEvent.getInstance().getParam("callSubGameUnZip");
		try {
			JSONObject paramObj = new JSONObject(param);
			// optInt gives 0 when gameId is missing. Unzipping starts only when the controller
			// returns at least one file for that id and version.
			int gameId = paramObj.optInt("gameId");
			String version = paramObj.optString("version");
			Vector<String> fileList = UpdateController.getInstance().getSubGameZipList(gameId, version);
			if(fileList.size() > 0){
				UpdateController.getInstance().beginUnZip(gameId,fileList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	public void referrerInvalidated() {
		SharedPreferences sharedPreferences = AppActivity.mActivity.getSharedPreferences("lobby-google-campaign", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// The flag only moves from false to true. Once it is set, later calls write nothing,
			// and commit() writes to disk synchronously.
			boolean invalidate = sharedPreferences.getBoolean("invalidated", false);
			if (!invalidate) {
				Editor edit = sharedPreferences.edit();
				edit.putBoolean("invalidated", true);
				edit.commit();
			}
		}
	}

	/************************************************************
	 * 图片
	 *************************************************************/
	public void selectImage(final String methodName) {
		// The same method name is read twice: as an int under the key methodName, which gives -1
		// if it is missing, and as the string methodName + "_param".
		final int type = PublicEvent.getInstance().getIntParam(methodName);
		final String data = PublicEvent.getInstance().getParam(methodName);

		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only types 1, 2 and 3 start the image chooser; any other value, including the -1
				// default, does nothing and sends no result to Lua.
				if (type == 1) {
					ImageSelector.getInstance().executeChooseImage(methodName, data, 1);
				} else if (type == 2) {
					ImageSelector.getInstance().executeChooseImage(methodName, data, 2);
				} else if (type == 3) {
					ImageSelector.getInstance().executeChooseImage(methodName, data, 3);
				}
			}
		});
	}

	/**
	 * 上传图片
	 * @param methodName
	 */
	public void uploadImage(final String methodName) {

		String param = PublicEvent.getInstance().getParam(methodName);

		try {
			JSONObject obj = new JSONObject(param);
			// Key names are case-sensitive and must be "ImageName", "Api" and "Url". A missing key
			// becomes "".
			final String imageName = obj.optString("ImageName");
			final String Api = obj.optString("Api");
			final String Url = obj.optString("Url");
			AppActivity.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageSelector.getInstance().upLoadImage(methodName, imageName, Url, Api, null);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载图片
	 * @param methodName
	 */
	public void downLoadImage(String methodName) {
		// The methodName argument is ignored, and the load always runs under the fixed name
		// "DownLoadImage".
		VolleyController.getInstance().loadImage("DownLoadImage");
	}

	/************************************************************
	 * 数据统计
	 ************************************************************/
	/**
	 * 打开数据统计界面
	 */
	public void eventShowEvents() {

		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventsController.getInstance().eventShowEvents();
			}
		});
	}

	/************************************************************
	 * Facebook 邀请
	 ************************************************************/
	/**
	 * 根据 mid 和消息进行邀请
	 */
	public void inviteByFacebook() {
		String param = PublicEvent.getInstance().getParam("inviteByFacebook");
		// A missing or empty parameter returns before any JSON parsing, with no invite and no
		// result sent to Lua.
		if(param == null || param.isEmpty() ){
			return ;
		}

		try {
			JSONObject obj = new JSONObject(param);
			final String mid = obj.optString("mid");
			final String msg = obj.optString("msg");
			AppActivity.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Facebook.getInstance().invite("inviteByFacebook", mid, msg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 可邀请的好友
	 */
	public void getInvitableFriend() {
		Facebook.getInstance().getInvitableFriend();
	}

	/**
	 * 所有好友
	 */
	public void getAllFriends() {
		Facebook.getInstance().getAllFriends();

	}

	/**
	 * 所有奖励请求
	 */
	public void getAllRequestsForReward() {
		Facebook.getInstance().getAllRequestsForReward();
	}

	public void callCancelDownload(String methodName) {
		// Lua stores the download task id in the methodName table under methodName + "_id". The -1
		// default means no id was stored, and then nothing is cancelled.
		int taskId = AppActivity.mActivity.dict_get_int(methodName,methodName+"_id", -1);
		if(taskId != -1){
			AppHttpDownLoadController.getInstance().removeTask(taskId);
		}
	}
	
	public void httpPost() {
		AppHttpRequestController.getInstance().Execute();
	}

	public void writeUserPreference(){
		CommonController.getInstance().getCommonInterface().writeUserPreference();
	}

	public void gcmJump() {
		CommonController.getInstance().getCommonInterface().gcmJump();
	}

	public void fbJump() {
		CommonController.getInstance().getCommonInterface().fbJump();
	}

	public void showAdMobRewardVideo() {
		CommonController.getInstance().getCommonInterface().showAdMobRewardVideo();
	}

	public void getAdMobVideoLoaded() {
		CommonController.getInstance().getCommonInterface().getAdMobVideoLoaded();
	}


	public void openBuleTouthAndSendApk() {
		// Lua calls on the GL thread, which can't show the toasts below
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendApkByBluetooth();
			}
		});
	}

	private void sendApkByBluetooth() {
		// sourceDir is the path of this app's installed APK, so the APK itself is the file being
		// shared.
		String srcPath = AppActivity.mActivity.getApplicationInfo().sourceDir;  
        File srcFile = new File(srcPath);  
        Intent intent = new Intent(Intent.ACTION_SEND);  
        intent.setType("*/*");  
        // Lists every activity that accepts ACTION_SEND for any MIME type. If the list is empty,
        // the method ends without a toast or a chooser.
        List<ResolveInfo> resInfo = AppActivity.mActivity.getPackageManager().queryIntentActivities(intent, 0);  
        boolean isSendToBT = false;  
        List<Intent> targetShareIntents=new ArrayList<Intent>();  
        if (!resInfo.isEmpty()) 
        {  
            for (ResolveInfo resolveInfo : resInfo) {  
                // The match is case-insensitive on the package or activity name. The break keeps
                // only the first match, so targetShareIntents never holds more than one intent.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("bluetooth") 
                        || resolveInfo.activityInfo.name.toLowerCase().contains("bluetooth")) {  
                    Intent targetSharedIntent = new Intent(Intent.ACTION_SEND);  
                    targetSharedIntent.setType("*/*");  
                    targetSharedIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(srcFile));  
                    targetSharedIntent.setPackage(resolveInfo.activityInfo.packageName);  
                    targetShareIntents.add(targetSharedIntent);  
                    isSendToBT = true;  
                    break;  
                }  
            }  
            if(!isSendToBT)
            {
                Toast.makeText(AppActivity.mActivity,  
                        "Can't find bluetooth", Toast.LENGTH_SHORT).show();
                return ;
            }
  
            // remove(0) takes the single Bluetooth intent as the chooser's target, which leaves
            // the list empty, so EXTRA_INITIAL_INTENTS receives an empty array.
            Intent chooserIntent = Intent.createChooser(  
                    targetShareIntents.remove(0), "Select app to share");  
            if(chooserIntent == null)
            {
                return ;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));  
            try {
                AppActivity.mActivity.startActivity(chooserIntent);  
            }
            catch (ActivityNotFoundException ex)  
            {  
                Toast.makeText(AppActivity.mActivity,  
                        "Can't find share component to share", Toast.LENGTH_SHORT).show();  
            }
        }
	}
	
	public void deleteFile(String methodName){
		// The path to delete is the string Lua stored under methodName + "_param".
		SdUtil.deleteFile(PublicEvent.getInstance().getParam(methodName));
	}

}
