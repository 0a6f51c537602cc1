/*
 * Groups static helpers: a shared Random, a free-storage total across all storage volumes, the CPU
 * ABI pair and a WebView JavaScript-interface step. getPhoneAvailSize chooses by SDK level between
 * two hidden StorageManager methods reached by reflection. Both paths add available blocks times
 * block size for each volume and format the total for the context's locale.
 */
package com.taltavik.agent.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.webkit.WebView;

import com.taltavik.agent.android.instrumentation.TaltaVikWebViewClientProxy;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Class containing various static utility methods.
 */
public class Util {
    /**
     * One generator shared by all callers, so every caller draws from a single sequence.
     */
    private static final Random random = new Random();

    public static Random getRandom() {
        return random;
    }

    /**
     * 获取总的剩余内存大小
     */
    private static String getTotalAvailSize(Context context) {
        long totalSize = 0;
        StatFs mStatFs = null;
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            // getVolumePaths is looked up and called by reflection; if that fails, the exception
            // is printed and paths keeps its null value.
            paths = (String[]) mStorageManager.getClass().getMethod("getVolumePaths").invoke(mStorageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 有存储卷时累加
        if (paths.length > 0) {
            for (int i = 0; i < paths.length; i++) {
                File mFile = new File(paths[i]);
                try {
                    mStatFs = new StatFs(mFile.getPath());
                } catch (IllegalArgumentException e) {
                    // An unmounted or unreadable volume adds no free space.
                    continue;
                }
                long blockSize = mStatFs.getBlockSize();
                // blockSize is long, so the product is computed in long; for example, 4096-byte
                // blocks times 1,000,000 free blocks adds 4,096,000,000 bytes.
                totalSize += blockSize * mStatFs.getAvailableBlocks();
            }
        }

        return Formatter.formatFileSize(context, totalSize);
    }

    /**
     * Below API 23 the volume paths come from getVolumePaths; from API 23 on they come from the
     * getPath of each StorageVolume returned by getVolumeList.
     */
    public static String getPhoneAvailSize(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.M) {
            return getTotalAvailSize(context);
        }
        return getTotalAvailSizeFromVolumeList(context);
    }

    //6.0以上的方法
    private static String getTotalAvailSizeFromVolumeList(Context context) {
        long totalSize = 0;
        Method sm_getVolumeListMethod;
        Method sv_getPathMethod;
        StorageManager sm_instance;
        try {
            sm_getVolumeListMethod = StorageManager.class.getMethod("getVolumeList");
            sm_instance = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            sv_getPathMethod = storageVolumeClazz.getMethod("getPath");
            // Any reflection failure jumps to the catch blocks below, so volumes already summed
            // are kept and the rest are skipped; if it fails before the loop starts, the total is
            // 0.
            Object[] result = (Object[]) sm_getVolumeListMethod.invoke(sm_instance);
            for (Object o : result) {
                String path = (String) sv_getPathMethod.invoke(o);
                StatFs mStats;
                try {
                    mStats = new StatFs(path);
                } catch (IllegalArgumentException e) {
                    // An unmounted or unreadable volume adds no free space.
                    continue;
                }
                // The cast to long keeps the product from overflowing int: 4096 times 600,000
                // blocks is 2,457,600,000, above the int maximum of 2,147,483,647.
                totalSize += (mStats.getBlockSize() * ((long) mStats.getAvailableBlocks()));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return Formatter.formatFileSize(context, totalSize);
    }

    /**
     * 获取cpu支持的cpu架构
     */
    public static String getCpuAbi() {
        String abi = "";
        String abi2 = "";
        abi = Build.CPU_ABI;
        // CPU_ABI2 is read by reflection and stays empty if reading fails, so the result always
        // contains the comma, for example "x86," when only the primary ABI is known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                abi2 = (String) Build.class.getDeclaredField("CPU_ABI2").get(null);
            } catch (Exception e) {
            }
        }
        return abi + "," + abi2;
    }

    // 注入webview安全接口
    @SuppressLint("NewApi")
    public static void invokeWebView(WebView mWebView) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 17 a JavaScript interface named "TaltavikWebViewProxy" is added. On API 11 to 16
        // the only step is removing "searchBoxJavaBridge_". Below API 11 nothing is done.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TaltaVikWebViewClientProxy(), "TaltavikWebViewProxy");
        } else {
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
        }
    }
}
