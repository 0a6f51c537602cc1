/*
 * Runs one attachment download end to end. A MailServer login supplies a cookie, and
 * DownloadManager queues a request for one attachment that sends that cookie. The test then runs
 * the DownloadService it starts and polls the provider's status row until success. Finally it
 * checks the saved file's bytes and the single row DownloadListActivity shows.
 */
package com.evledex.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.maillauncher.account.CookieConfig;

import com.evledex.providers.downloads.DownloadProvider;
import com.evledex.providers.downloads.DownloadService;
import com.evledex.providers.downloads.ui.DownloadListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.mail.MailServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Reads the status column of one download by appending its id to CONTENT_URI. It expects the
     * row to exist, because moveToFirst's result is not checked.
     */
    private static int status(Application app, long id) {
        Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, id),
                new String[] {DownloadProvider.COLUMN_STATUS}, null, null, null);
        cursor.moveToFirst();
        int status = cursor.getInt(0);
        cursor.close();
        return status;
    }

    @Test
    public void downloadsWithTheCookieAndListsTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MailServer server = MailServer.start();
        String sid = server.login(MailServer.ACCOUNT);
        // The cookie of the logged-in session is stored in CookieConfig and read back for the
        // request header. The server then sees the same session that added the attachment.
        CookieConfig.setCookie(server.cookie(sid));
        byte[] data = "报表内容".getBytes("UTF-8");
        String url = server.addAttachment(MailServer.ACCOUNT, sid, "报表.txt", data);
        File folder = app.getExternalFilesDir("139MailDownLoad");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("cookie", CookieConfig.getCookie());
        // The file goes into the app's external files folder with base "/". It is expected under
        // its attachment name, "报表.txt".
        request.setDestinationFromBase(folder, "/");
        long id = new DownloadManager(app.getContentResolver(), app.getPackageName()).enqueue(request);

        // Robolectric records the service start instead of running it, so the test builds
        // DownloadService from the recorded intent and starts it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The download runs off the test thread. This polls up to 500 times, 20 ms apart, which is
        // about 10 s, until the status is STATUS_SUCCESS.
        for (int i = 0; i < 500 && status(app, id) != DownloadProvider.STATUS_SUCCESS; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "报表.txt").toPath()));

        ViewGroup content = Robolectric.buildActivity(DownloadListActivity.class).setup().get()
                .findViewById(android.R.id.content);
        // The list is taken as the first child of the activity's content view.
        ListView list = (ListView) content.getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("报表.txt", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second text line shows the finished status, "已完成".
        assertEquals("已完成", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
