package com.lanveria.made;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game surface. Its GL thread, named "GLThread.Lua", is the one the Lua side runs on: the
 * engine's dictionary and call_lua only act there.
 */
public class AppGLSurfaceView extends GLSurfaceView {

	private volatile Thread luaThread;

	public AppGLSurfaceView(Context context) {
		super(context);
		// OpenGL ES 2.0; this must come before setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		setRenderer(new AppRenderer());
		// Queued work runs on the GL thread, so this records that thread; until it has run,
		// isGLThread is false everywhere.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName("GLThread.Lua");
				luaThread = Thread.currentThread();
			}
		});
	}

	public boolean isGLThread() {
		return Thread.currentThread() == luaThread;
	}
}
