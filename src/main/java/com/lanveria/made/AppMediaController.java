/*
 * Keeps one MediaPlayer for one track at a time, shared through a lazily made singleton.
 * loadMediaData and playMedia reuse the player while the path equals mPath, and otherwise release
 * it and build a new one. Pause, resume, stop and volume act on whatever player is current. mPath
 * is set only when a player was made, so a failed load leaves both null and later calls do
 * nothing.
 */
package com.lanveria.made;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.lanveria.platform.interactive.InitializationEvents;

import java.io.File;

/**
 * Background music on a MediaPlayer. A path names a file: absolute, under the audio path of
 * InitializationEvents, or else an asset.
 */
public class AppMediaController {

	private static final String TAG = "AppMediaController";
	private static AppMediaController mController;

	private MediaPlayer mPlayer;
	private String mPath;
	private float mVolume = 1f;
	private boolean mPaused;

	public static AppMediaController getInstance() {
		if (mController == null) {
			mController = new AppMediaController();
		}
		return mController;
	}

	/**
	 * Relative paths are tried under the audio path first, and only when no such file exists is
	 * the path opened as an asset. On any failure the half-built player is released and null is
	 * returned, so callers must check for null.
	 */
	private MediaPlayer create(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			File file = new File(path.startsWith("/") ? path : InitializationEvents.getInstance().getmAudioPath() + path);
			if (file.isFile()) {
				player.setDataSource(file.getPath());
			} else {
				AssetFileDescriptor fd = AppActivity.mActivity.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.prepare();
			// Applies the last volume set, since setMediaVolume may run while no player exists.
			player.setVolume(mVolume, mVolume);
			return player;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			player.release();
			return null;
		}
	}

	/** Prepares the music so that playing it starts at once. */
	public void loadMediaData(String path) {
		if (path.equals(mPath) && mPlayer != null) {
			return;
		}
		releaseMediaController();
		mPlayer = create(path);
		mPath = mPlayer == null ? null : path;
	}

	public void playMedia(String path, boolean isLoop) {
		// A different path, or one whose load failed, builds a new player; the same path while it
		// plays restarts from 0.
		if (!path.equals(mPath) || mPlayer == null) {
			loadMediaData(path);
		} else if (mPlayer.isPlaying()) {
			mPlayer.seekTo(0);
		}
		if (mPlayer != null) {
			mPlayer.setLooping(isLoop);
			mPlayer.start();
			mPaused = false;
		}
	}

	public void pauseMedia() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeMedia() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void stopMedia() {
		if (mPlayer != null) {
			mPlayer.stop();
			releaseMediaController();
		}
	}

	public boolean isMediaPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public float getMediaVolume() {
		return mVolume;
	}

	/** @param volume 0 to 1 */
	public void setMediaVolume(float volume) {
		// Clamps to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
		mVolume = Math.max(0f, Math.min(1f, volume));
		if (mPlayer != null) {
			mPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void releaseMediaController() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPath = null;
		mPaused = false;
	}
}
