package com.valnofen.lytmobile.utilities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: the acceleration beyond gravity has to pass
 * SHAKE_THRESHOLD_GRAVITY, and two shakes are at least SHAKE_SLOP_TIME_MS apart.
 */
public class ShakeDetector implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final int SHAKE_SLOP_TIME_MS = 500;

	private OnShakeListener mListener;
	private long mShakeTimestamp;

	public interface OnShakeListener {
		public void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener != null) {
			float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
			float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
			float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

			// gForce is about 1 when the phone lies still
			float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

			if (gForce > SHAKE_THRESHOLD_GRAVITY) {
				final long now = System.currentTimeMillis();
				if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
					return;
				}
				mShakeTimestamp = now;
				mListener.onShake();
			}
		}
	}
}
