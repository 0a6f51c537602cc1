package cn.evledex.automail.ui.floatingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evledex.automail.utils.ResourceUtil;

/**
 * Keeps the float window that shows the setup's progress while the phone's mail app is filled in:
 * a start builds it from the data (the account being set up), FloatWindowHelper puts it on the
 * screen, and the service's end takes it off.
 */
public class FloatWindowService extends Service {
    private static View floatView;

    public static void start(Context context, Bundle data) {
        context.startService(new Intent(context, FloatWindowService.class).putExtras(data));
    }

    /** The window's view, or null before the service has started. */
    public static View getFloatView() {
        return floatView;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatView == null) {
            floatView = LayoutInflater.from(getApplicationContext())
                    .inflate(ResourceUtil.getResId(this, "automailsdk_float_window", ResourceUtil.ResourceType.Layout), null);
            for (String id : new String[]{"auto_mail_filling_warning_icon", "auto_mail_filling_retry_btn", "auto_mail_filling_cancel_btn"}) {
                floatView.findViewById(ResourceUtil.getResId(this, id, ResourceUtil.ResourceType.Id)).setVisibility(View.GONE);
            }
        }
        String account = intent == null ? "" : intent.getStringExtra("account");
        ((TextView) floatView.findViewById(ResourceUtil.getResId(this, "auto_mail_filling_info", ResourceUtil.ResourceType.Id)))
                .setText(getString(ResourceUtil.getResId(this, "float_window_title", ResourceUtil.ResourceType.String)) + "\n" + account);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (floatView != null && floatView.getParent() != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
        }
        floatView = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
