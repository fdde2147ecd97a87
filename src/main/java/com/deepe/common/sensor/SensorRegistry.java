/*
 * Registers and unregisters an accelerometer listener through the activity's SensorManager; each
 * register call is expected to be paired with an unregister for the same listener.
 */
package com.deepe.common.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Connects listeners to the accelerometer.
 */
public final class SensorRegistry {

    public static void register(Activity activity, SensorEventListener listener) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Uses the device's default accelerometer at the UI rate.
        manager.registerListener(listener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Calling unregisterListener without a sensor removes the listener from every sensor it is
     * registered on.
     */
    public static void unregister(Activity activity, SensorEventListener listener) {
        ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
    }
}
