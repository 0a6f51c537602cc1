package cn.evledex.automail.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that fills in the phone mail app's account screens with the fetched
 * account. The user turns it on in the system's accessibility settings (NativeMailActivationGuide
 * leads there); the filling steps themselves are not part of this code.
 */
public class AutoFillService extends AccessibilityService {

    /** Starts the service's process ahead of the user turning it on. */
    public static void launch(Context context) {
        context.startService(new Intent(context, AutoFillService.class));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
