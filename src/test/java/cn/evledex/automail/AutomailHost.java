package cn.evledex.automail;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.evledex.automail.push.MsgController;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.automail.AutomailServer;

/**
 * Plays the phone for the mailbox-setup SDK in a test: a SIM (IMSI) whose number the stand-in
 * server knows, the SDK's permissions granted, and a fresh stand-in; runs the main looper (with its
 * clock) while the SDK's request thread works. Its reset clears the SDK's static state.
 */
public final class AutomailHost {

    public static final String IMSI = "460001234567890";
    public static final String IMEI = "860000000000001";
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "mail-pass-1";

    public final Application app = RuntimeEnvironment.getApplication();

    public AutomailHost() {
        AutomailServer.start();
        AutomailServer.reset();
        AutomailServer.subscriber(IMSI, MOBILE, PASSWORD);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(IMSI);
        shadowOf(telephony).setImei(IMEI);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            set(MsgController.class, "pullCount", 0);
            set(FloatWindowService.class, "floatView", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs until done holds, failing after the given seconds. */
    public void runUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + seconds + " s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
