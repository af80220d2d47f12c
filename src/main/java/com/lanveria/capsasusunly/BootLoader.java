/*
 * Plays a video asset on a SurfaceView and runs the finishing steps once, whether the video ends,
 * errors or fails to start. The constructor does all the setup and starts playback. The surface
 * callback attaches the display if the surface becomes ready later. complete releases the player
 * and notifies.
 */
package com.lanveria.capsasusunly;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanveria.made.AppActivity;

/**
 * Plays the boot video (an asset) on the boot surface, then tells its listener and has the
 * activity take the boot surface away. A video that can't play completes at once.
 */
public class BootLoader implements SurfaceHolder.Callback {

	private static final String TAG = "BootLoader";

	public interface BootListener {
		void complete();
	}

	private final SurfaceView mSurfaceView;
	private final BootListener mListener;
	private MediaPlayer mPlayer;
	/**
	 * Guards complete, so completion, an error and a setup failure together still notify only
	 * once.
	 */
	private boolean mCompleted;

	/**
	 * If setup fails, the listener is called before the constructor returns, so the listener must
	 * be ready to run at that point.
	 */
	public BootLoader(SurfaceView surfaceView, String assetName, BootListener listener) {
		mSurfaceView = surfaceView;
		mListener = listener;
		try {
			AssetFileDescriptor fd = surfaceView.getContext().getAssets().openFd(assetName);
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor can be closed right after setDataSource, because the player has
			// already taken what it needs from it.
			fd.close();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					complete();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					complete();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			// prepare is synchronous, so the constructor blocks until the asset is ready to play.
			mPlayer.prepare();
			surfaceView.getHolder().addCallback(this);
			// Attaches the display now only if the surface already exists; otherwise
			// surfaceCreated attaches it.
			if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
				mPlayer.setDisplay(surfaceView.getHolder());
			}
			mPlayer.start();
		} catch (Exception e) {
			Log.w(TAG, "boot video not played: " + e);
			complete();
		}
	}

	private void complete() {
		if (mCompleted) {
			return;
		}
		mCompleted = true;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Removing the callback keeps surfaceCreated from touching the released player.
		mSurfaceView.getHolder().removeCallback(this);
		mListener.complete();
		// Sends message 3 to the activity's handler. This step is skipped when the view's context
		// is not an AppActivity.
		if (mSurfaceView.getContext() instanceof AppActivity) {
			((AppActivity) mSurfaceView.getContext()).getmHandler().sendEmptyMessage(3);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is null after complete, so a surface created later is ignored.
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
