/*
 * Forwards accelerometer readings to native code, swapping axes in portrait, and lets the activity
 * start and stop listening around resume and stop.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AppAccelerometer implements SensorEventListener {

	private static final String TAG = "AppAccelerometer";
	private static final float MAX_ACCELEROMETER = 9.81f;
	private static AppAccelerometer mAppAccelerometer;

	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	private Sensor mMagneticSensor = null;
	private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

	private boolean mAccelerometerEnabled;

	public static AppAccelerometer getInstance() {
		if (mAppAccelerometer == null) {
			mAppAccelerometer = new AppAccelerometer();
		}
		return mAppAccelerometer;
	}

	/**
	 * Native receiver for each reading. It shares the Java callback's name but takes the three
	 * axis values and the event timestamp.
	 */
	private static native void onSensorChanged(float x, float y, float z,
			long timestamp);

	/**
	 * AppActivity.mActivity must already be set, since the sensor service is taken from it.
	 */
	public AppAccelerometer() {
		mSensorManager = (SensorManager) AppActivity.mActivity
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enableAccelerometer() {
		// The flag keeps repeated resumes from registering the listener twice.
		if (mSensorManager != null && !mAccelerometerEnabled) {
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			mAccelerometerEnabled = true;
		}
	}

	public void disableAccelerometer() {
		if (mSensorManager != null) {
			// Removes this listener from every sensor it was registered for.
			mSensorManager.unregisterListener(this);
			mAccelerometerEnabled = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			int orientation = AppActivity.mActivity.getResources()
					.getConfiguration().orientation;

			// In portrait the axes rotate a quarter turn: x=1, y=2 becomes x=2, y=-1. z is passed
			// on unchanged.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				float tmp = y;
				y = -x;
				x = tmp;
			}
			onSensorChanged(x, y, z, event.timestamp);
		}
	}
}
