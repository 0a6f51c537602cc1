/*
 * Checks the update query and the APK download against the update stub server. check() calls
 * AppUpdateHelper.checkUpdate and waits up to ten seconds for update(). fail() does nothing, so a
 * failed check shows up only as that timeout. Three checks run in order: no offer, an offer with
 * false, and an offer with true. Each one changes the flag that getNeedUpdate reports (-1, 1, 0).
 * The last stored URL and version then feed the download.
 */
package cn.evledex.maillauncher.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import cn.evledex.fmk.appupdate.UpdateDownloadListener;
import cn.evledex.fmk.appupdate.UpdateDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.mail.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {

    private static void check(Context context) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AppUpdateHelper.checkUpdate(context, new AppUpdateHelper.UpdateCallback() {
            @Override
            public void update() {
                done.countDown();
            }

            @Override
            public void fail() {
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void storesTheOfferAndDownloadsItsApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateServer server = UpdateServer.start();

        check(app);
        assertEquals(-1, AppUpdateHelper.getNeedUpdate());
        assertTrue(server.lastRequest(), server.lastRequest().contains("\"apn\":\"mail139.launcher\""));
        assertTrue(server.lastRequest(), server.lastRequest().contains("\"avc\":1"));

        // After an offer made with false, the check stores flag 1, the version name and today's
        // date as the last update time.
        server.offer(5, "2.1", false, "修复问题");
        check(app);
        assertEquals(1, AppUpdateHelper.getNeedUpdate());
        assertEquals("2.1", AppUpdateHelper.getVersion());
        assertEquals(AppUpdateHelper.getTodayDate(), AppUpdateHelper.getLastUpdateTime());

        server.offer(6, "2.2", true, "必须更新");
        check(app);
        assertEquals(0, AppUpdateHelper.getNeedUpdate());

        // A one-element array lets the anonymous listener hand the file back, because a captured
        // local must be effectively final.
        final File[] apk = new File[1];
        AppUpdateHelper.startDownload(app, AppUpdateHelper.getUrl(), AppUpdateHelper.getVersion(),
                new UpdateDownloadListener() {
                    @Override
                    public void onComplete(File file) {
                        apk[0] = file;
                    }

                    @Override
                    public void onFail(String reason) {
                    }
                });
        // This polls up to 500 times 20 ms, about 10 s, idling the main looper each round so that
        // posted listener calls run. If the download never completes, apk[0] stays null and the
        // comparison below throws.
        for (int i = 0; i < 500 && apk[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(server.apk(), Files.readAllBytes(apk[0].toPath()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's title must carry version 2.2, the version that getVersion returned
        // after the last check.
        Notification notification = shadowOf(manager).getNotification(UpdateDownloadManager.NOTIFICATION_ID);
        assertEquals("邮箱(v2.2)", shadowOf(notification).getContentTitle());
        assertEquals("下载完成", shadowOf(notification).getContentText());
    }
}
