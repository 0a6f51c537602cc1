/*
 * Checks how ArSDKManager decides whether AR can open. With only the gravity sensor present, the
 * listener gets a refusal at once. With the magnetic field sensor added and ArCheckServer started,
 * the answer comes from that server. The shared singleton is given a phone and a session first.
 * Each answer is stored as "isOpen msg" in order.
 */
package com.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ar.ArCheckServer;

@RunWith(RobolectricTestRunner.class)
public class ArSDKManagerTest {

    @Test
    public void needsBothSensorsThenReportsTheCheckServersAnswer() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> answers = new ArrayList<>();
        ArSDKManager.ArOpenListener listener = new ArSDKManager.ArOpenListener() {
            @Override
            public void notifyAr(boolean isOpen, String msg) {
                answers.add(isOpen + " " + msg);
            }
        };
        ArSDKManager manager = ArSDKManager.getInstance();
        manager.setPhone("13800000000");
        manager.setSession("sid-1", "rmkey-1");

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Only the gravity sensor is added, so the first check must fail on sensors.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        manager.checkArOpen(activity, "ar-mail-app", listener);
        // This answer is in the list right after checkArOpen returns, so the sensor refusal is
        // delivered before the call ends.
        assertEquals(Arrays.asList("false sensor nook"), answers);

        // The check server is started only now; the first call never needed it.
        ArCheckServer.start();
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        manager.checkArOpen(activity, "ar-mail-app", listener);
        // The loop polls for up to 20000 ms, idling the main looper on each turn. The server's
        // answer reaches the listener only once its callback posted to the main looper has run.
        for (long end = System.currentTimeMillis() + 20000; answers.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The sensor answer stays first, and the server's "true open" comes second.
        assertEquals(Arrays.asList("false sensor nook", "true open"), answers);
    }
}
