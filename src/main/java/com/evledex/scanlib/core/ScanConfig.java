/*
 * A lazily created singleton that reads the scan config id from the host manifest's application
 * meta-data on every call.
 */
package com.evledex.scanlib.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 类描述：扫码服务的配置，配置ID取自宿主清单 application 下的 meta-data "scan_config_id"
 */
public class ScanConfig {

    private static final String KEY_CONFIG_ID = "scan_config_id";

    private static ScanConfig instance;

    private Context appContext;

    private ScanConfig(Context context) {
        // Keeps the application context, so the static instance holds on to no Activity passed in;
        // the first caller's context is kept and later ones are ignored.
        this.appContext = context.getApplicationContext();
    }

    public static synchronized ScanConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ScanConfig(context);
        }
        return instance;
    }

    /**
     * @return 配置ID，清单未配置时为 null
     */
    public String getConfigId() {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // Null both when the application has no meta-data and when this key is missing from
            // it.
            return info.metaData == null ? null : info.metaData.getString(KEY_CONFIG_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
