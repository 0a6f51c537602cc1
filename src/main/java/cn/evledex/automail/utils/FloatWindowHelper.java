/*
 * Adds the view built by FloatWindowService to the window manager as an overlay and chooses the
 * window type by Android version. From 8.0 it uses the overlay type; before that it uses
 * TYPE_PHONE, or TYPE_TOAST on the compat path. It also packs the account from AccountStore as the
 * service's start data. The service must have started, so that the view exists, before either show
 * method does anything.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

/** Puts FloatWindowService's window on the screen, above other apps. */
public class FloatWindowHelper {

    /** What the float window shows: the account being set up. */
    public static Bundle getFloatWindowData(Context context) {
        Bundle data = new Bundle();
        data.putString("account", AccountStore.getInstance().getAccount(context));
        return data;
    }

    public static void showFloatWindow(Context context) {
        show(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
    }

    /** MIUI, Flyme and EMUI before Android 8 show a toast window without the overlay switch. */
    public static void showFloatWindowCompat(Context context) {
        show(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST);
    }

    private static void show(Context context, int type) {
        View view = FloatWindowService.getFloatView();
        // Does nothing before the service has built the view or when the view is already attached,
        // so repeated calls add it only once.
        if (view == null || view.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Centred at the top, and FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
    }
}
