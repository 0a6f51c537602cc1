package com.evledex.scanlib.base.activity;

import android.app.Activity;

/**
 * 类描述：扫码库界面的基类，各界面自带标题栏（主题见清单）
 */
public abstract class BaseActivity extends Activity {

}
