/*
 * Receives accelerometer readings; it can be passed to SensorRegistry.register as its
 * SensorEventListener. For each reading it can send x, y and z as JSON through onData and call
 * onSignal when the magnitude exceeds twice gravity. Both flags start false, so nothing is sent
 * until a setter turns a half on.
 */
package com.uzmap.pkg.base.platform;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.uzmap.pkg.uzcore.external.JsonBuilder;

import org.json.JSONObject;

/**
 * Turns accelerometer readings into data (x, y, z) and a signal for each shake. Each half is
 * silent until it is enabled.
 */
public abstract class OrientationListener implements SensorEventListener {

    // A shake is an acceleration of more than twice gravity.
    private static final float SHAKE = 2 * SensorManager.GRAVITY_EARTH;

    private boolean dataEnabled;

    private boolean signalEnabled;

    public abstract void onSignal();

    public abstract void onData(JSONObject data);

    public void setDataEnabled(boolean enabled) {
        dataEnabled = enabled;
    }

    public void setSignalEnabled(boolean enabled) {
        signalEnabled = enabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer events carry x, y and z in m/s² as their first three values.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (dataEnabled) {
            JsonBuilder data = new JsonBuilder();
            data.put("x", x);
            data.put("y", y);
            data.put("z", z);
            onData(data.toJson());
        }
        // The magnitude includes gravity. At rest it is about 9.8, below SHAKE, which is about
        // 19.6. A reading of x 15, y 10, z 9.8 gives sqrt(421) ≈ 20.5, which counts as a shake.
        // Every reading above the limit signals again.
        if (signalEnabled && Math.sqrt(x * x + y * y + z * z) > SHAKE) {
            onSignal();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
