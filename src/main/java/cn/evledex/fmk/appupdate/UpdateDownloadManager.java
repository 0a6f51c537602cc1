/*
 * Keeps one shared instance: callers set an UpdateDownloadInfo, then start runs download on a new
 * thread. The running flag, read and written under the instance lock, makes a second start do
 * nothing until the current download ends. download streams the URL into packageName.apk, updating
 * one notification as it goes, then posts onComplete or onFail to the main thread. A download uses
 * the info captured at start, so a later setDownloadInfo only affects the next one.
 */
package cn.evledex.fmk.appupdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK on its own thread, showing its progress in a notification, and
 * tells the listener where the file is. One download runs at a time.
 */
public class UpdateDownloadManager {

    /**
     * Every update uses this id, so each notify replaces the last one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 0x7570;

    private static final UpdateDownloadManager INSTANCE = new UpdateDownloadManager();

    private UpdateDownloadInfo info;
    private boolean running;

    public static UpdateDownloadManager getInstance() {
        return INSTANCE;
    }

    public void setDownloadInfo(UpdateDownloadInfo info) {
        this.info = info;
    }

    public synchronized void start() {
        if (running || info == null) {
            return;
        }
        running = true;
        final UpdateDownloadInfo current = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(current);
            }
        }).start();
    }

    private void download(final UpdateDownloadInfo info) {
        // Without saveDir the file goes to the app's external Downloads folder;
        // getExternalFilesDir can return null, and then mkdirs throws inside the try and the
        // download fails.
        File dir = info.saveDir != null ? info.saveDir
                : info.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File apk = new File(dir, info.packageName + ".apk");
        String failure = null;
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            notifyProgress(info, info.description, 0);
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is posted only after a ten-point gain: with total 1,000,000 and full
                // 8192-byte reads, 106,496 bytes give 10, and the next post waits for 20. An
                // unknown length (-1) posts none until the end.
                if (total > 0 && done * 100 / total >= percent + 10) {
                    percent = (int) (done * 100 / total);
                    notifyProgress(info, info.description, percent);
                }
            }
            out.close();
            in.close();
            // Percent 100, like -1, is neither ongoing nor given a bar, so the finished
            // notification can be swiped away.
            notifyProgress(info, "下载完成", 100);
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so failure is non-null on every
            // failed path and the check below can tell the outcomes apart.
            failure = String.valueOf(e.getMessage());
            notifyProgress(info, "下载失败", -1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared under the same lock start checks, and in finally so a failed download does
            // not block later ones.
            synchronized (this) {
                running = false;
            }
        }
        final String reason = failure;
        if (info.listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (reason == null) {
                        info.listener.onComplete(apk);
                    } else {
                        info.listener.onFail(reason);
                    }
                }
            });
        }
    }

    /** percent -1 ends the progress bar. */
    private void notifyProgress(UpdateDownloadInfo info, String text, int percent) {
        if (!info.showNotification) {
            return;
        }
        NotificationManager manager = (NotificationManager) info.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs its channel; creating one whose id already
            // exists is allowed, so this runs on every update.
            manager.createNotificationChannel(new NotificationChannel(info.channelId, info.title,
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(info.context, info.channelId)
                .setSmallIcon(info.iconRes)
                .setContentTitle(info.title)
                .setContentText(text)
                .setOngoing(percent >= 0 && percent < 100);
        if (percent >= 0 && percent < 100) {
            builder.setProgress(100, percent, false);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
