/*
 * One shared instance posts mail notifications through the system NotificationManager. init must
 * run first, because it keeps the application context that showNotification and cancelAll use.
 * showNotification then makes sure the channel exists, builds the notification and posts it under
 * the given id.
 */
package cn.evledex.maillauncher.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Shows and clears the app's mail notifications.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "cn.evledex.maillauncher.mail";
    private static final NotificationUtil INSTANCE = new NotificationUtil();

    private Context context;

    public static NotificationUtil getInstance() {
        return INSTANCE;
    }

    public NotificationUtil init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows notification id with the title and text, or with view when it is not null; a tap
     * starts the activity that intent names.
     */
    public void showNotification(int id, int icon, RemoteViews view, String title, Intent intent, String content) {
        // From Android O on, a notification needs a channel. Creating a channel that already
        // exists only updates it, so its name is the title from the latest call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE exists from Android M on. FLAG_UPDATE_CURRENT puts the new intent's
        // extras into an earlier PendingIntent with the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The id also serves as the PendingIntent request code, so each notification id keeps its
        // own tap intent. Auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        if (view != null) {
            builder.setContent(view);
        }
        manager().notify(id, builder.build());
    }

    public void cancelAll() {
        manager().cancelAll();
    }
}
