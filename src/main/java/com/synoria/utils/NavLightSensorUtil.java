/*
 * Wraps the platform light sensor so that one listener receives each new reading. The constructor
 * looks up the sensor manager and the default light sensor and records whether either is missing.
 * registerLightSensor subscribes this object, onSensorChanged forwards values[0] to the stored
 * listener, and unRegisterLightSensor detaches it. Without a sensor, register and unregister skip
 * the platform calls.
 */
package com.synoria.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class NavLightSensorUtil implements SensorEventListener {
    /**
     * Set to false once, at construction, when the manager or the light sensor is absent; no later
     * call sets it back.
     */
    private boolean hasSensor = true;
    private float lightSensorValue;
    private SensorManager mSensorManager;
    private Sensor sensor;
    private Context mContext;
    private LightSensorListener mLightListener;


    public NavLightSensorUtil(Context context){
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(mSensorManager == null){
            hasSensor = false;
        }else{
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT); //获取光线传感器
            if (sensor == null) {
                hasSensor = false;
            }
        }
    }
    public void registerLightSensor(LightSensorListener LightListener){
        if(hasSensor){
            // The listener is stored before subscribing because onSensorChanged calls it on every
            // event.
            mLightListener = LightListener;
            if (sensor == null) {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }
            mSensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_NORMAL); //SENSOR_DELAY_NORMAL----3
        }
    }
    public void unRegisterLightSensor(){
        mLightListener = null;
        if(hasSensor){
            mSensorManager.unregisterListener(this);
        }
        // The sensor is cleared on unregister, and a later registerLightSensor looks it up
        // again.
        sensor = null;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a light sensor, values[0] is the ambient light level in lux.
        lightSensorValue = event.values[0];
        mLightListener.onLightSenesor(lightSensorValue);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public interface LightSensorListener{
        void onLightSenesor(float lightValue);
    }
}
