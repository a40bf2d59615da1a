package com.belvebex.jsb.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between start() and stop() and reports a shake when the
 * acceleration goes past the threshold.
 */
public class ShakeListener implements SensorEventListener {
	/** Twice the earth's gravity: holding the phone still reads about 1 g. */
	private static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without accelerometer never reports a shake.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (onShakeListener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
