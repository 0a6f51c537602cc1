package cn.evledex.fmk.appupdate;

import android.content.Context;

import java.io.File;

/**
 * What to download and how to show it: the notification's title, icon, text and channel.
 */
public class UpdateDownloadInfo {
    final Context context;
    /** The folder to save into; null for the app's download folder. */
    final File saveDir;
    final String packageName;
    final String title;
    final int iconRes;
    final String description;
    final String url;
    /** Whether the download shows its progress in a notification. */
    final boolean showNotification;
    final String channelId;
    final UpdateDownloadListener listener;

    public UpdateDownloadInfo(Context context, File saveDir, String packageName, String title, int iconRes,
            String description, String url, boolean showNotification, String channelId,
            UpdateDownloadListener listener) {
        this.context = context.getApplicationContext();
        this.saveDir = saveDir;
        this.packageName = packageName;
        this.title = title;
        this.iconRes = iconRes;
        this.description = description;
        this.url = url;
        this.showNotification = showNotification;
        this.channelId = channelId;
        this.listener = listener;
    }
}
