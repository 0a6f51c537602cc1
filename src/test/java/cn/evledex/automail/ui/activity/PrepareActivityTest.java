/*
 * Runs PrepareActivity, the setup screen, along each of its paths. One path fetches the account
 * and records the login with the server, then shows the overlay-permission prompt and starts
 * FloatWindowService to show the account. Another asks for the permission again after a denial.
 * The offline path shows a network tip, and its cancel reports code 18 to the server. Each test
 * opens the screen through PrepareActivity.start, so it sees the intent that start builds.
 */
package cn.evledex.automail.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evledex.automail.AutomailHost;
import cn.evledex.automail.data.SdkStateManager;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stubs.automail.AutomailServer;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest {

    private final AutomailHost host = new AutomailHost();

    /**
     * PrepareActivity.start only queues an intent on the application. The test takes that intent
     * and builds the activity from it through create, start and resume.
     */
    private ActivityController<PrepareActivity> start() {
        PrepareActivity.start(host.app);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        return Robolectric.buildActivity(PrepareActivity.class, intent).setup();
    }

    /**
     * Looks up the TextView under view by its resource name at run time and returns its text.
     */
    private String text(View view, String id) {
        return ((TextView) view.findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName())))
                .getText().toString();
    }

    private int id(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }

    @Test
    public void withoutAnAccountFetchesItAndShowsTheFloatWindow() {
        ActivityController<PrepareActivity> controller = start();
        PrepareActivity activity = controller.get();
        // The prompt appears only after the account fetch and login record are done on the SDK's
        // thread, so the wait also covers those server round trips. The login record then holds
        // this SIM's IMSI.
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
        assertEquals(AutomailHost.MOBILE + "@mail.example", AccountStore.getInstance().getAccount(host.app));
        assertEquals(AutomailHost.IMSI, AutomailServer.loginRecord(AutomailHost.MOBILE));

        // the overlay prompt: the user agrees, grants it in the settings and comes back
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which starts the overlay settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // With the overlay now granted, pausing and resuming makes the activity check again, and
        // this time it starts FloatWindowService.
        controller.pause().resume();

        Intent service = shadowOf(host.app).getNextStartedService();
        // The framework does not run the service here, so it is built from the started intent and
        // given one start command. The activity finishes only after that.
        Robolectric.buildService(FloatWindowService.class, service).create().startCommand(0, 1);
        host.runUntil(activity::isFinishing, 5);
        WindowManager windows = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        View window = FloatWindowService.getFloatView();
        // The service's static view must be among the window manager's views, its info text must
        // end with the account, and the setup must be recorded as succeeded.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(window));
        assertTrue(text(window, "auto_mail_filling_info").endsWith(AutomailHost.MOBILE + "@mail.example"));
        assertTrue(SdkStateManager.getInstance().hasSucceeded(host.app));
    }

    @Test
    public void withTheOverlayAlreadyGrantedFetchesTheAccountAndShowsTheFloatWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        // With overlays already granted no prompt appears, so a started service is the sign that
        // the fetch has ended.
        host.runUntil(() -> shadowOf(host.app).peekNextStartedService() != null, 20);
        assertEquals(AutomailHost.MOBILE + "@mail.example", AccountStore.getInstance().getAccount(host.app));
    }

    @Test
    public void retryAfterADeniedPermissionAsksForItAgain() {
        // With READ_PHONE_STATE denied, the screen requests the permissions on start. The denial
        // is fed back by hand using the request code 1001.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PrepareActivity activity = start().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要读取手机状态和存储的权限才能配置邮箱，请授权后重试", text(activity.getWindow().getDecorView(), "auto_mail_filling_info"));

        activity.findViewById(id("auto_mail_filling_retry_btn")).performClick();
        // Retry issues a new request object with the same code 1001.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void offlineShowsTheNetworkTipAndCancelSavesTheFailure() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the network tip and the retry button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A success is saved first so the test can see cancel replace it with a failure.
        SdkStateManager.getInstance().saveState(host.app, true);
        PrepareActivity activity = start().get();
        View screen = activity.getWindow().getDecorView();
        assertEquals("网络不可用，请检查网络后重试", text(screen, "auto_mail_filling_info"));
        assertEquals(View.VISIBLE, activity.findViewById(id("auto_mail_filling_retry_btn")).getVisibility());

        activity.findViewById(id("auto_mail_filling_cancel_btn")).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SdkStateManager.getInstance().hasSucceeded(host.app));
        // Cancel also reports code 18 with flag 0 for the mobile. The report is sent in the
        // background, hence the wait.
        host.runUntil(() -> AutomailServer.logs().contains(AutomailHost.MOBILE + " 18 0"), 10);
    }
}
