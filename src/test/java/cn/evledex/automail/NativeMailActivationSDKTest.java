/*
 * Checks that showConfigNotify posts a notice only while SdkStateManager records no successful
 * setup, and that tapping the notice opens PrepareActivity. A new AutomailHost is built for the
 * test, so the server and the SDK fields it resets start empty.
 */
package cn.evledex.automail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.evledex.automail.data.SdkStateManager;
import cn.evledex.automail.ui.activity.PrepareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeMailActivationSDKTest {

    private final AutomailHost host = new AutomailHost();

    @Test
    public void theConfigNoticeOpensTheSetupUntilASetupSucceeded() {
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        NativeMailActivationSDK.getInstance().showConfigNotify(host.app);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(PrepareActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling first is needed: otherwise the earlier notice would still be counted, and the
        // size check at the end could not show that no second notice was posted.
        notifications.cancelAll();
        // Recording a successful setup must make the next showConfigNotify post nothing.
        SdkStateManager.getInstance().saveState(host.app, true);
        NativeMailActivationSDK.getInstance().showConfigNotify(host.app);
        assertEquals(0, shadowOf(notifications).size());
    }
}
