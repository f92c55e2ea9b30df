/*
 * Turns accelerometer and magnetic-field readings into a compass heading in whole degrees from 0
 * to 359. registerSensorListener stores the listener and subscribes to both sensors at UI rate.
 * Each event lands in onSensorChanged, which keeps the latest reading of each sensor and works out
 * the azimuth once both have arrived. The listener hears only headings that differ from the last
 * one reported. unregisterSensorListener stops the events and drops the listener.
 */
package com.synoria.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The phone's compass heading (degrees from north, 0 to 359) from the accelerometer and the
 * magnetic field sensor, handed to a listener whenever it changes by a degree or more.
 */
public class DireSensorUtil implements SensorEventListener {

	public interface DirectionListener {
		void onDirection(int degree);
	}

	private final SensorManager sensorManager;
	private DirectionListener listener;
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;
	/**
	 * -1 lies outside 0 to 359, so the first heading worked out always reaches the listener.
	 */
	private int lastDegree = -1;

	public DireSensorUtil(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerSensorListener(DirectionListener listener) {
		this.listener = listener;
		if (sensorManager == null) {
			return;
		}
		Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (acc != null) {
			sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_UI);
		}
		if (mag != null) {
			sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void unregisterSensorListener() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		listener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}
		// No heading comes before one reading of each sensor, and none after unregistering, since
		// the listener is then null.
		if (!hasGravity || !hasGeomagnetic || listener == null) {
			return;
		}
		float[] r = new float[9];
		if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
			return;
		}
		float[] orientation = new float[3];
		SensorManager.getOrientation(r, orientation);
		// The azimuth runs from -180 to 180 degrees. The cast truncates toward zero, and adding
		// 360 then taking the remainder wraps it into 0 to 359: -90.7 gives -90, then 270; 45.3
		// gives 45, then 405 % 360 = 45.
		int degree = ((int) Math.toDegrees(orientation[0]) + 360) % 360;
		if (degree != lastDegree) {
			lastDegree = degree;
			listener.onDirection(degree);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
