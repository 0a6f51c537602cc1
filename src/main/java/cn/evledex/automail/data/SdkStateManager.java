package cn.evledex.automail.data;

import android.content.Context;

import cn.evledex.automail.account.MailAccountManager;
import cn.evledex.automail.utils.PreferenceHelper;

/** Whether the SDK can show its float window, and how its last start (PrepareActivity) ended. */
public class SdkStateManager {
    private static final SdkStateManager INSTANCE = new SdkStateManager();

    public static SdkStateManager getInstance() {
        return INSTANCE;
    }

    /** The account that the float window sets up is there. */
    public boolean isReady(Context context) {
        return !MailAccountManager.getInstance().isAccountEmpty(context);
    }

    public void saveState(Context context, boolean succeeded) {
        PreferenceHelper.getInstance().putBoolean(context, "KEY_SDK_SUCCEEDED", succeeded);
    }

    public boolean hasSucceeded(Context context) {
        return PreferenceHelper.getInstance().getBoolean(context, "KEY_SDK_SUCCEEDED");
    }
}
