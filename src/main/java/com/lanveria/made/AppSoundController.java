package com.lanveria.made;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.lanveria.platform.interactive.InitializationEvents;

import java.io.File;

/**
 * Sound effects on a SoundPool. A path names a file, absolute or under the audio path of
 * InitializationEvents, or else an asset. An effect plays once it is loaded.
 */
public class AppSoundController {

	private static final String TAG = "AppSoundController";
	private static AppSoundController mController;

	private SoundPool mPool;
	/** sound id -> its stream, once playing */
	private final SparseIntArray mStreams = new SparseIntArray();
	/** sound id -> loop (-1) or not (0), until loaded */
	private final SparseIntArray mPending = new SparseIntArray();

	public static AppSoundController getInstance() {
		if (mController == null) {
			mController = new AppSoundController();
		}
		return mController;
	}

	private SoundPool pool() {
		if (mPool == null) {
			// At most 8 effects sound at once; the final 0 is the quality argument, which
			// SoundPool does not use.
			mPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int soundId, int status) {
					// The loop setting is taken out of mPending; status 0 means the load
					// succeeded.
					int loop = mPending.get(soundId, 0);
					mPending.delete(soundId);
					if (status == 0) {
						// play returns 0 when it fails, and stopSound treats 0 as no stream.
						mStreams.put(soundId, pool.play(soundId, 1f, 1f, 1, loop, 1f));
					}
				}
			});
		}
		return mPool;
	}

	/** @return the effect's id, for stopSound; 0 when it cannot be loaded */
	public int playSound(String path, boolean isLoop) {
		try {
			File file = new File(path.startsWith("/") ? path : InitializationEvents.getInstance().getmAudioPath() + path);
			// load returns at once; the effect plays from the listener once loading finishes.
			int soundId = file.isFile() ? pool().load(file.getPath(), 1)
					: pool().load(AppActivity.mActivity.getAssets().openFd(path), 1);
			// -1 loops forever and 0 plays once, the loop counts SoundPool itself uses.
			mPending.put(soundId, isLoop ? -1 : 0);
			return soundId;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			return 0;
		}
	}

	public void stopSound(int soundId) {
		mPending.delete(soundId);
		int stream = mStreams.get(soundId, 0);
		if (stream != 0 && mPool != null) {
			mPool.stop(stream);
			mStreams.delete(soundId);
		}
	}

	public void releaseSoundController() {
		if (mPool != null) {
			mPool.release();
			mPool = null;
		}
		// Ids from a released pool mean nothing to the next one, so both maps are emptied.
		mStreams.clear();
		mPending.clear();
	}
}
