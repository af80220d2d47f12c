/*
 * Carries engine calls from Lua to Android: it opens and closes the text input box, controls
 * background music and sound effects, and sets the render frame interval. Background music goes
 * through AppMediaController, and short effects go through AppSoundController, which returns an id
 * that stopEffect takes later. The input box is built from the call's arguments plus optional
 * settings Lua puts in the "inputEditExTable" dictionary table, and it is stored in
 * AppActivity.mEdit so that closeIMEEdit can find it. One instance is created lazily and shared by
 * every caller.
 */
package com.lanveria.platform.interactive;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppMediaController;
import com.lanveria.made.AppRenderer;
import com.lanveria.made.AppSoundController;
import com.lanveria.widget.AppEditBoxView;

public class PlatformAutoEvent {
	 
	private static PlatformAutoEvent mEvent;
	
	public static PlatformAutoEvent getInstance(){
		if(null == mEvent){
			mEvent = new PlatformAutoEvent();
		}
		return mEvent;
	}

	public void closeIMEEdit() {
		// Lua calls this on its own thread; the edit box's views are closed on the UI thread.
		// The field is cleared after close() so a later close call does nothing.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AppActivity.mActivity.mEdit != null) {
					AppActivity.mActivity.mEdit.close();
					AppActivity.mActivity.mEdit = null;
				}
			}
		});
	}

	public float getBackgroundMusicVolume() {
		return AppMediaController.getInstance().getMediaVolume();
	}

	public boolean isBackgroundMusicPlaying() {
		return AppMediaController.getInstance().isMediaPlaying();
	}

	public void openIMEEdit(byte[] content, byte[] info, int inputMode, int inputFlag, int returnType, int maxLength) {
		// Every optional setting has a default for when Lua has not set it; minLength defaults to
		// -1 and the font size to 20.
		int layoutEx = AppActivity.mActivity.dict_get_int("inputEditExTable", "layoutEx", 0);
		int modeEx = AppActivity.mActivity.dict_get_int("inputEditExTable", "modeEx", 0);
		String inputTips = AppActivity.mActivity.dict_get_string("inputEditExTable", "inputTips");
		int minLength = AppActivity.mActivity.dict_get_int("inputEditExTable", "minLength", -1);
		String minLengthTips = AppActivity.mActivity.dict_get_string("inputEditExTable", "minLengthTips");
		// The box rectangle is read as doubles and truncated toward zero, so 120.9 becomes 120.
		int editTextRectX = (int)(AppActivity.mActivity.dict_get_double("inputEditExTable", "editTextRectX", 0));
		int editTextRectY = (int)(AppActivity.mActivity.dict_get_double("inputEditExTable", "editTextRectY", 0));
		int editTextRectW = (int)(AppActivity.mActivity.dict_get_double("inputEditExTable", "editTextRectW", 0));
		int editTextRectH = (int)(AppActivity.mActivity.dict_get_double("inputEditExTable", "editTextRectH", 0));
		int fontSize = AppActivity.mActivity.dict_get_int("inputEditExTable", "editTextFontSize", 20);
		int editTextFontColor = AppActivity.mActivity.dict_get_int("inputEditExTable", "editTextFontColor", 0x321E50);
		// XOR flips the top byte, so the default 0x321E50 becomes the opaque color 0xFF321E50.
		editTextFontColor = 0xFF000000 ^ editTextFontColor;
		String defaultText = "";
		if (content != null && content.length > 0) {
			// The bytes are decoded with the platform's default charset; null or empty input
			// leaves the text as "".
			defaultText = new String(content);
		}

		String infoText = "";
		if (info != null && info.length > 0) {
			infoText = new String(info);
		}
		// The view is built on this thread. The field is set before show() is posted, and the UI
		// runnable shows this box, whatever the field holds by then.
		final AppEditBoxView edit = AppActivity.mActivity.mEdit = new AppEditBoxView(AppActivity.mActivity, infoText, defaultText, inputMode, inputFlag, 
				returnType, maxLength, layoutEx, modeEx, inputTips, minLength, minLengthTips, editTextRectX, editTextRectY,
				editTextRectW, editTextRectH, fontSize, editTextFontColor);
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				edit.show();
			}
		});
		
	}

	public void pauseBackgroundMusic() {
		AppMediaController.getInstance().pauseMedia();
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		AppMediaController.getInstance().playMedia(path, isLoop);
	}

	/**
	 * The returned id is the handle that stopEffect needs to stop this sound.
	 */
	public int playEffect(String path, boolean isLoop) {
		return AppSoundController.getInstance().playSound(path, isLoop);
	}

	public void preloadBackgroundMusic(String path) {
		AppMediaController.getInstance().loadMediaData(path);
	}

	public void resumeBackgroundMusic() {
		AppMediaController.getInstance().resumeMedia();
	}

	public void setAnimationInterval(double interval) {
		// Converts seconds to nanoseconds, and the cast truncates: 1/60 s (0.016667) gives
		// 16666666 ns.
		AppRenderer.animationInterval = (long)(interval * 1000000000);
	}

	public void setBackgroundMusicVolume(float volume) {
		AppMediaController.getInstance().setMediaVolume(volume);
		
	}

	public void stopBackgroundMusic() {
		AppMediaController.getInstance().stopMedia();
	}

	public void stopEffect(int soundId) {
		AppSoundController.getInstance().stopSound(soundId);
		
	}

}
