package cn.evledex.maillauncher.presenter;

import android.app.Fragment;
import android.content.Context;

/**
 * What the web shell offers its fragments.
 */
public interface Presenter {
    /** Back to the login screen. */
    void toLogin();

    void toLookEmail(Context context);

    /** The fragment that handles the back key from now on. */
    void setFragment(Fragment fragment);
}
