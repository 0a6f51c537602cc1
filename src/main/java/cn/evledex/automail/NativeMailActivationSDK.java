package cn.evledex.automail;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import cn.evledex.automail.data.SdkStateManager;
import cn.evledex.automail.lottery.message.ActivityMessage;
import cn.evledex.automail.lottery.ui.LotteryActivity;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.ui.activity.PrepareActivity;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.PreferenceHelper;

/**
 * The mailbox-setup SDK as the host app sees it: it offers the user to add the mailbox of the
 * phone's number to the phone's own mail app (a notice or a dialog that starts PrepareActivity),
 * and announces the SDK's campaigns.
 */
public class NativeMailActivationSDK {
    /** The phone's own mail app, which the SDK fills in; it must not be running meanwhile. */
    public static final String MAIL_APP = "com.android.email";
    private static final String CHANNEL = "automailsdk";
    private static final int CONFIG_NOTIFY_ID = 7001;
    private static final int ACTIVITY_NOTIFY_ID = 7002;
    private static final NativeMailActivationSDK INSTANCE = new NativeMailActivationSDK();

    public static NativeMailActivationSDK getInstance() {
        return INSTANCE;
    }

    /** The setup can run: Android 4.3 or later (its accessibility calls), and the mail app is not running. */
    public boolean isActionEnable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (MAIL_APP.equals(process.processName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offers the setup in a dialog above other apps; without the overlay permission, as a notice.
     * Not after the user chose "不再提醒".
     */
    public void showConfigDialogPowerOn(final Context context) {
        if (AccountStore.getInstance().isNoRemind(context)) {
            return;
        }
        if (!GrantPermissionUtil.isOverlayGranted(context)) {
            showConfigNotify(context);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context.getApplicationContext())
                .setTitle("配置手机邮箱")
                .setMessage("一键将本机号码的邮箱添加到手机自带的邮件应用")
                .setPositiveButton("立即配置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrepareActivity.start(context);
                    }
                })
                .setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccountStore.getInstance().setNoRemind(context, true);
                    }
                })
                .create();
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }

    /**
     * Offers the setup in a notice that opens PrepareActivity. Not once a setup has succeeded, nor
     * after the user chose "不再提醒".
     */
    public void showConfigNotify(Context context) {
        if (AccountStore.getInstance().isNoRemind(context) || SdkStateManager.getInstance().hasSucceeded(context)) {
            return;
        }
        notify(context, CONFIG_NOTIFY_ID, "配置手机邮箱", "一键将本机号码的邮箱添加到手机自带的邮件应用",
                new Intent(context, PrepareActivity.class));
    }

    /** A notice of the campaign that opens its page; the page's share link is kept for it. */
    public void showActivityNotify(Context context, ActivityMessage message) {
        PreferenceHelper.getInstance().putString(context, "KEY_LOTTERY_SHARE_URL", message.getShareUrl());
        notify(context, ACTIVITY_NOTIFY_ID, message.getTitle(), message.getContent(),
                LotteryActivity.createIntent(context).putExtra("URL", message.getUrl()));
    }

    private void notify(Context context, int id, String title, String content, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "手机邮箱配置", NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
