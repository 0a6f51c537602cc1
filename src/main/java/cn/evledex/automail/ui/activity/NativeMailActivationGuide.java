/*
 * Checks on each resume whether AutoFillService is among the enabled accessibility services. If it
 * is, the guide hands over to PrepareActivity and closes; otherwise it shows the guide layout,
 * whose button opens the system accessibility settings. Coming back from settings resumes the
 * activity, so the check runs again.
 */
package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import cn.evledex.automail.service.AutoFillService;
import cn.evledex.automail.utils.ResourceUtil;

/**
 * Leads the user to turn on AutoFillService in the accessibility settings; once it is on, starts
 * the setup (PrepareActivity).
 */
public class NativeMailActivationGuide extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NativeMailActivationGuide.class);
    }

    public static boolean isServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Matches the "package/class" component form that the setting lists, and a null setting,
        // with no service enabled, counts as off.
        return services != null && services.contains(context.getPackageName() + "/" + AutoFillService.class.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isServiceEnabled(this)) {
            PrepareActivity.start(this);
            // Returns before setContentView, so the guide's layout is never built once the service
            // is on.
            finish();
            return;
        }
        setContentView(ResourceUtil.getResId(this, "automailsdk_activity_guide", ResourceUtil.ResourceType.Layout));
        findViewById(ResourceUtil.getResId(this, "automailsdk_guide_open", ResourceUtil.ResourceType.Id))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                });
    }
}
