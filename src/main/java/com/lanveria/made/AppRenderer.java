package com.lanveria.made;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game surface's renderer. The native engine draws the frames; this keeps their pace:
 * a frame every animationInterval nanoseconds (AppActivity.setAnimationInterval).
 */
public class AppRenderer implements GLSurfaceView.Renderer {

	/** Nanoseconds between frames; 60 frames a second until the game says otherwise. */
	public static long animationInterval = 1000000000L / 60;

	private long lastFrame = System.nanoTime();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Subtracts the time since the last frame ended: with a 16.7 ms interval and a 10 ms
		// frame, it sleeps 6.7 ms.
		long wait = animationInterval - (System.nanoTime() - lastFrame);
		if (wait > 0) {
			try {
				// Thread.sleep takes milliseconds plus 0 to 999999 nanoseconds, hence the split.
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the GL thread can still see it.
				Thread.currentThread().interrupt();
			}
		}
		lastFrame = System.nanoTime();
	}
}
