package cn.evledex.pns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.evledex.pns.business.BusinessManager;
import cn.evledex.pns.data.config.PNSConfig;
import cn.evledex.pns.helper.PNSAppManager;
import cn.evledex.pns.helper.PushSDK;
import cn.evledex.pns.helper.RegistrationManager;
import cn.evledex.pns.http.PNSHttpApi;
import cn.evledex.pns.http.PNSHttpManager;
import cn.evledex.pns.sdk.PushAlarm;
import cn.evledex.pns.sdk.PushManager;
import cn.evledex.pns.service.RPushService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.push.PushServer;

/**
 * Plays Android's part for the push SDK in a test: runs the main looper (with its clock) while the
 * SDK's threads work, and gives every service start to the one RPushService, as the system would.
 * Its reset gives each test a fresh SDK (the SDK's singletons keep the first context) and a fresh
 * push stand-in that knows the manifest's app.
 */
public final class PushHost {

    public static final String PNSID = "5d0c93f1a2b84e67c1d9f3a0";
    public static final String PNSKEY = "mail139pnskey";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RPushService> service;
    private int startId;

    public PushHost() {
        PushSDK.destroy();
        for (Class<?> owner : new Class<?>[] {PushManager.class, PushAlarm.class, RegistrationManager.class,
                PNSHttpApi.class, PNSHttpManager.class, PNSAppManager.class, PNSConfig.class, BusinessManager.class}) {
            for (Field field : owner.getDeclaredFields()) {
                if (field.getType() == owner) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        PushServer.start();
        PushServer.reset();
        PushServer.app(PNSID, PNSKEY);
    }

    /** Runs until done holds, failing after the given seconds. */
    public void runUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + seconds + " s");
            }
            step();
        }
    }

    /** Runs for the given milliseconds. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(RPushService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++startId);
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The alarm set for the given action, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    public void stop() {
        PushSDK.destroy();
    }
}
