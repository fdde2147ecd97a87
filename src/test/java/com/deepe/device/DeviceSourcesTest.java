/*
 * Checks that device signals reach the event handlers registered on the started app's frames:
 * battery status and low battery, configuration changes, opening URLs, network changes,
 * accelerometer data and shakes, and trips to the background and back with a keep-alive timeout.
 * It also checks that removing the last handler of a source unregisters the source's receiver or
 * listener.
 */
package com.deepe.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;

import com.uzmap.pkg.Started;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

public class DeviceSourcesTest extends Started {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * sendBroadcast only queues delivery on the main looper; idleFor(0) runs it, so receivers have
     * acted before the asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idleFor(0);
    }

    private static String json(Object received) {
        // A JSONObject prints compactly with its keys in insertion order, which the string
        // comparisons depend on.
        return received.toString();
    }

    @Test
    public void batteryStatusAndLowBatteryReachTheirEvents() throws Exception {
        List<Object> status = onMain(5, null);
        List<Object> low = onWidget(4, null);
        // Level 20 on a scale of 50 is 20 * 100 / 50 = 40 percent, and plugged 1 gives isPlugged
        // true.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        assertEquals("{\"level\":40,\"isPlugged\":true}", json(status.get(0)));
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // The low-battery broadcast carries no level: the last status stands.
        assertEquals("{\"level\":40,\"isPlugged\":true}", json(low.get(0)));
        // The low-battery broadcast did not fire event 5 a second time.
        assertEquals(1, status.size());
    }

    @Test
    public void screenChangeFiresEvent20() {
        List<Object> main20 = onMain(20, null);
        List<Object> widget20 = onWidget(20, null);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // Flipping the orientation guarantees the new configuration differs from the current one.
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        // What the platform does with a new configuration: the application hands it on.
        app.onConfigurationChanged(config);
        // Each frame's event 20 handler gets exactly one call.
        assertEquals(1, main20.size());
        assertEquals(1, widget20.size());
    }

    @Test
    public void openedWithUrlReachesWebFrameAndNetworkChangeReachesWidget() throws Exception {
        // Replaces the app started by @Before with one opened by a VIEW intent carrying a URL.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?page=1")));
        List<Object> urls = onMain(36, null);
        // The handler was registered after the app opened, yet gets the opened URL first, so that
        // URL is kept for handlers registered later.
        assertEquals("app://open?page=1", ((JSONObject) urls.get(0)).getString("url"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?page=2")));
        // A later intent arrives through onNewIntent and is delivered to the same handler as the
        // second entry.
        assertEquals("app://open?page=2", ((JSONObject) urls.get(1)).getString("url"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Object> networks = onWidget(36, null);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The event reports the active network's type name, so the name is written straight into
        // the object's field.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The last two entries are read because earlier ones may come from registration or earlier
        // broadcasts. A connected Wi-Fi network reports "WIFI", and no active network reports
        // "none".
        JSONObject last = (JSONObject) networks.get(networks.size() - 1);
        assertEquals("WIFI", ((JSONObject) networks.get(networks.size() - 2)).getString("url"));
        assertEquals("none", last.getString("url"));
    }

    @Test
    public void accelerometerGivesDataAndShakeUntilRemovedOrDestroyed() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        List<Object> data = onMain(34, null);
        List<Object> shakes = onWidget(35, null);

        // The readings (1, 2, 9) arrive as x = 1 and z = 9 and are too weak to count as a shake.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 9}).build());
        assertEquals(1.0, ((JSONObject) data.get(0)).getDouble("x"), 0.001);
        assertEquals(9.0, ((JSONObject) data.get(0)).getDouble("z"), 0.001);
        assertTrue(shakes.isEmpty());
        // A reading of 30 on x gives exactly one shake. It also adds a second data entry, which is
        // why data holds 2 below.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9}).build());
        assertEquals(1, shakes.size());

        main.removeEventHandler(34);
        // With handler 34 removed, this reading adds no data, so the count stays at 2.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 9}).build());
        assertEquals(2, data.size());

        controller.pause().stop().destroy();
        // Destroying the activity unregisters the accelerometer listener even though the widget's
        // shake handler was never removed.
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    @Test
    public void backgroundAndBackAndKeepAliveTimeout() {
        List<Object> background = onMain(21, null);
        List<Object> back = onWidget(22, null);
        List<Object> timeout = onMain(28, "{\"timeout\": 2}");
        // Pausing fires event 21 once.
        controller.pause();
        assertEquals(1, background.size());
        idleFor(1000);
        // After 1000 ms, short of the 2-second timeout, resuming fires event 22 and the timeout
        // handler has not fired.
        controller.resume();
        assertEquals(1, back.size());
        controller.pause();
        // 2100 ms in the background passes the 2-second timeout, so event 28 fires once.
        idleFor(2100);
        assertEquals(1, timeout.size());
        controller.resume();
        main.removeEventHandler(28);
        controller.pause();
        idleFor(5000);
        // With handler 28 removed, even 5000 ms in the background adds no timeout event.
        assertEquals(1, timeout.size());
    }

    @Test
    public void removedHandlerStopsItsSource() {
        List<Object> main5 = onMain(5, null);
        List<Object> main4 = onMain(4, null);
        main.removeEventHandler(5);
        // Event 4 still needs the shared battery listener.
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(1, main4.size());
        main.removeEventHandler(4);
        List<Object> screen = onWidget(20, null);
        widget.removeEventListener(20);
        // Once the battery and screen handlers are all gone, no receiver is left registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.screenWidthDp += 100;
        app.onConfigurationChanged(config);
        // The configuration change reaches neither the removed screen handler nor the removed
        // status handler; main4 keeps the one entry it got earlier.
        assertTrue(screen.isEmpty() && main5.isEmpty());
        assertFalse(main4.isEmpty());
    }
}
