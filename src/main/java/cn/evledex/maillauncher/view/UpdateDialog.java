/*
 * Shows an alert built from the update details that AppUpdateHelper holds: the version goes in the
 * title, and the change log and size go in the message. The positive button starts the download
 * through AppUpdateHelper and reports completion or failure with a toast. When the stored status
 * equals the forced constant, the dialog can't be cancelled and has no negative button. One
 * instance is kept statically and is replaced whenever a different context asks for it.
 */
package cn.evledex.maillauncher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.evledex.fmk.appupdate.UpdateDownloadListener;
import cn.evledex.maillauncher.account.AppUpdateHelper;
import cn.evledex.maillauncher.utils.Constant;

import java.io.File;

/**
 * Offers the update that the last check stored. A forced update can't be put off.
 */
public class UpdateDialog {

    /**
     * Shared by getInstance; it keeps a strong reference to the last context passed in.
     */
    private static UpdateDialog instance;

    private final Context context;
    /**
     * Set by showDialog; it is null until the first show, and isDialogShowing treats null as not
     * showing.
     */
    private AlertDialog dialog;

    private UpdateDialog(Context context) {
        this.context = context;
    }

    /** One dialog per screen: a new context gets a new dialog. */
    public static synchronized UpdateDialog getInstance(Context context) {
        // Compares contexts by identity. The same Activity gets back the instance and its dialog;
        // another Activity gets a fresh instance whose dialog is null.
        if (instance == null || instance.context != context) {
            instance = new UpdateDialog(context);
        }
        return instance;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showDialog() {
        final String version = AppUpdateHelper.getVersion();
        final String url = AppUpdateHelper.getUrl();
        // Only the forced status makes the dialog non-cancellable; any other value from
        // getNeedUpdate leaves it dismissable with the back key.
        boolean forced = AppUpdateHelper.getNeedUpdate() == Constant.APPUPDATE_STATUS_FORCENEED;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 v" + version)
                .setMessage(AppUpdateHelper.getLog() + "\n\n大小：" + AppUpdateHelper.getSize())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // version and url were read when the dialog was built, so the download
                        // uses those values even if the helper's state changes before the click.
                        AppUpdateHelper.startDownload(context, url, version, new UpdateDownloadListener() {
                            @Override
                            public void onComplete(File apk) {
                                // The toast uses the application context rather than the dialog's
                                // screen.
                                Toast.makeText(context.getApplicationContext(), "新版本下载完成", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(String reason) {
                                Toast.makeText(context.getApplicationContext(), "新版本下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
        // Keeps the dialog just shown so isDialogShowing reports on it; each call builds a new
        // one.
        dialog = builder.show();
    }
}
