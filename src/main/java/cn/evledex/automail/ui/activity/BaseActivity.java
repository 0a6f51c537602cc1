package cn.evledex.automail.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The SDK's screens: handler runs their delayed steps on the main thread. */
public class BaseActivity extends Activity {
    protected Handler handler = new Handler(Looper.getMainLooper());
}
