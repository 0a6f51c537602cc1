/*
 * Shows the app's version, prefixed with v, and builds the device and account lines that a
 * feedback mail starts with.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import cn.evledex.maillauncher.utils.PackageUtils;
import cn.evledex.maillauncher.utils.UserUtils;

import mail139.launcher.R;

/**
 * 关于：版本信息
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        ((TextView) findViewById(R.id.text_about_version)).setText("v" + PackageUtils.getInstance(this).getVersionName());
    }

    /**
     * 意见反馈邮件正文中的手机和用户信息
     */
    public static String getDefaultInfo(Context context) {
        // Lines are joined with HTML <br /> tags; a null login account is written as the text null
        // by string concatenation.
        return "手机型号：" + Build.MODEL + "<br />系统版本：Android " + Build.VERSION.RELEASE
                + "<br />客户端版本：" + PackageUtils.getInstance(context).getVersionName()
                + "<br />帐号：" + UserUtils.getLoginAccount();
    }
}
