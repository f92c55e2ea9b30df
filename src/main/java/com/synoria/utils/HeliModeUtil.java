/*
 * Passes the device's gravity sensor readings to a single listener. The constructor looks up the
 * sensor service and the default gravity sensor and records whether both exist. When either is
 * missing, registerSenesor and unregisterSensor never touch the manager. Each event's three
 * components are copied into one shared array that is handed to the listener, so a listener that
 * keeps the array sees it overwritten by later events.
 */
package com.synoria.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HeliModeUtil implements SensorEventListener{
	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor sensor;
	private float[] sensorDates = new float[3];
	private HeliSensorListener listener;
	private boolean  hasSensor = true;
	public HeliModeUtil(Context mContext){
		this.mContext = mContext;
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager == null)
		{
			hasSensor = false;
		}else{
			sensor  = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if( sensor==null )
			{
				hasSensor = false;
			}
		}
	}
	
	
	/**
	 * The listener is stored only when a sensor exists; events are delivered at the UI-rate delay.
	 */
	public void registerSenesor( HeliSensorListener sensorListener ){
		if(hasSensor)
		{
			listener = sensorListener;
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public void unregisterSensor()
	{
		listener = null;
		if(hasSensor)
		mSensorManager.unregisterListener(this);
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Events of another type leave the array unchanged, but the listener still receives it.
		switch (event.sensor.getType()) {
		case Sensor.TYPE_GRAVITY:
			sensorDates[0] = event.values[0];
			sensorDates[1] = event.values[1];
			sensorDates[2] = event.values[2];
			break;
		}
		if( listener != null )
			listener.onMapSensorChanged(sensorDates);
	}
	
	
	public interface HeliSensorListener{
		public void onMapSensorChanged(float[] sensorDates);
	}
}
