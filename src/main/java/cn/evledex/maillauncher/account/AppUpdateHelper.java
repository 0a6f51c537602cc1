/*
 * Checks a remote service for a newer app build, caches the answer in private preferences, and
 * starts the download of an update. checkUpdate asks for phone and storage permissions when given
 * an Activity. Then, only if the network is up, it runs an AppUpdateEntity request on a new
 * thread. The request's listener stamps the check date and either clears or fills the update store
 * before calling back. The getters read the cached status, version, URL, log and size back, and
 * startDownload hands a URL and version to the singleton UpdateDownloadManager. Setters pass key,
 * value and store name, while getters pass store name, key and default.
 */
package cn.evledex.maillauncher.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.HttpTask;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.fmk.appupdate.UpdateDownloadManager;
import cn.evledex.fmk.appupdate.UpdateDownloadInfo;
import cn.evledex.fmk.appupdate.UpdateDownloadListener;
import cn.evledex.maillauncher.request.AppUpdateEntity;
import cn.evledex.maillauncher.utils.CheckPermission;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.Locale;

import mail139.launcher.R;

public class AppUpdateHelper
{
    /**
     * Result of checkUpdate: update() follows any response with return code 0, whether or not a
     * newer build was found, and fail() follows any other code. Neither is called when the network
     * is down.
     */
    public interface UpdateCallback
    {
        void update();

        void fail();
    }

    private static final String updateChannelId = "cn.evledex.maillauncher.appupdate";

    /**
     * 启动更新服务
     */
    public static final void startUpdateService(Context context) {
        // Setting the package limits the action to this app's own services; Android 5.0 and later
        // reject service intents that give neither a component nor a package.
        Intent intent = new Intent();
        intent.setAction("cn.evledex.mail_update");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Checks the three permissions together and, if any one is missing, requests all three with
     * request code 1. The answer arrives later in the Activity's permission callback, and
     * checkUpdate does not wait for it.
     */
    private static void requestPermissions(Activity activity){
        boolean hasAllPermissions = CheckPermission.hasAllPermissions(activity, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        });

        if (!hasAllPermissions) {
            Log.d("ccc", "强制开启权限");
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 1);
        }
    }


    public static final void checkUpdate(Context context, final UpdateCallback callback)
    {
        if(context instanceof Activity)
            requestPermissions((Activity) context);
        // Without network the method returns at once and the callback is never invoked.
        if(NetManager.isNetAvailable(context))
        {
            AppUpdateEntity entity = new AppUpdateEntity(context, new HttpResponseListener()
            {
                @Override
                public void onReceive(HttpResponse httpResponse)
                {
                    // The check date is recorded before the return code is examined, so a failed
                    // answer also counts as today's check.
                    setLastUpdateTime(getTodayDate());
                    final AppUpdateEntity updateEntity = (AppUpdateEntity) httpResponse;

                    MailLog.i("test", "updateEntity.responseReturnCode: " + updateEntity.returnCode);

                    if( updateEntity.returnCode == 0) {
                        // An empty download URL with return code 0 means no newer build, so every
                        // cached update field is wiped and update() is still called.
                        if("".equals(updateEntity.downloadUrl))
                        {
                            clearUpdateConfig();
                            if(callback != null)
                                callback.update();
                        }
                        else
                        {
                            // forceFlag 0 stores APPUPDATE_STATUS_FORCENEED; any other value
                            // stores APPUPDATE_STATUS_NEED.
                            if(updateEntity.forceFlag == 0)
                            {
                                setNeedUpdate(Constant.APPUPDATE_STATUS_FORCENEED);
                            }
                            else
                            {
                                setNeedUpdate(Constant.APPUPDATE_STATUS_NEED);
                            }
                            // Version, URL, log and size overwrite whatever an earlier check
                            // stored, without clearing the store first.
                            setVersion(updateEntity.latestVersion);
                            setUrl(updateEntity.downloadUrl);
                            setLog(updateEntity.fixLog);
                            setSize(updateEntity.fileSize);
                            if (callback != null)
                                callback.update();
                        }
                    }
                    else
                    {
                        if(callback != null)
                            callback.fail();
                    }
                }
            });
            // task.execute() runs on a new thread rather than the caller's, and each checkUpdate
            // call starts its own thread and request.
            final HttpTask task = new HttpRequestTask(entity);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    task.execute();
                }
            }).start();
        }
    }



    /**
     * 启动应用更新服务
     */
    public static void startDownload(Context context, String url, String latestVersion, UpdateDownloadListener downloadListener)
    {
        // The version goes in through %s, so a latestVersion of 2.1 gives the app name followed by
        // (v2.1), and the description is the same text prefixed with 开始下载.
        String title = context.getString(R.string.app_name_notify) + "(v%s)";
        String description = "开始下载" + context.getString(R.string.app_name_notify) + "(v%s)";
        UpdateDownloadInfo downloadInfo = new UpdateDownloadInfo(context, null, context.getPackageName(), String.format(title, latestVersion),
                R.mipmap.ic_launcher, String.format(description, latestVersion), url, true, updateChannelId, downloadListener);
        // start() takes no arguments, so the info must be set on the shared instance first.
        final UpdateDownloadManager downloadManager = UpdateDownloadManager.getInstance();
        downloadManager.setDownloadInfo(downloadInfo);
        downloadManager.start();
    }

    /**
     * 获取今天日期
     */
    public static String getTodayDate()
    {
        Calendar calendar = Calendar.getInstance();
        // The result is year, zero-based month and day of month joined with no separators; month
        // and day take two digits each, so two days never give the same text.
        return String.format(Locale.US, "%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static void setLastUpdateTime(String value)
    {
        // Writes to the APPUPDATE_CONFIG_TIME store, not to APPUPDATE_CONFIG, which is the store
        // clearUpdateConfig empties.
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_TIME, value, Constant.APPUPDATE_CONFIG_TIME);
    }

    public static String getLastUpdateTime()
    {
        // The default is an empty string; otherwise the value is text from getTodayDate, which
        // callers can compare with getTodayDate() to see whether a check already ran today.
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG_TIME, Constant.APPUPDATE_TIME, "");
    }

    public static void setNeedUpdate(int value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_STATUS_KEY, value, Constant.APPUPDATE_CONFIG);
    }

    public static int getNeedUpdate()
    {
        // Callers get the default APPUPDATE_STATUS_NONEED when nothing is stored under the key.
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG, Constant.APPUPDATE_STATUS_KEY, Constant.APPUPDATE_STATUS_NONEED);
    }

    public static void setVersion(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_STATUS_VERSION, value, Constant.APPUPDATE_CONFIG);
    }

    public static String getVersion()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG, Constant.APPUPDATE_STATUS_VERSION, "");
    }

    public static void setUrl(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_STATUS_DOWNLOADURL, value, Constant.APPUPDATE_CONFIG);
    }

    public static String getUrl()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG, Constant.APPUPDATE_STATUS_DOWNLOADURL, "");
    }

    public static void setLog(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_STATUS_LOG, value, Constant.APPUPDATE_CONFIG);
    }

    public static String getLog()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG, Constant.APPUPDATE_STATUS_LOG, "");
    }

    public static void setSize(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_STATUS_SIZE, value, Constant.APPUPDATE_CONFIG);
    }

    public static String getSize()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG, Constant.APPUPDATE_STATUS_SIZE, "");
    }

    public static void clearUpdateConfig()
    {
        // Empties the whole APPUPDATE_CONFIG store, including the vc value. commit() writes
        // synchronously, so the values are gone when this returns.
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(Constant.APPUPDATE_CONFIG, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * checkUpdate never writes this value; it lives in APPUPDATE_CONFIG and goes whenever
     * clearUpdateConfig runs.
     */
    public static void setVc(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(Constant.APPUPDATE_VERSIONCODE, value, Constant.APPUPDATE_CONFIG);
    }

    public static String getVc()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(Constant.APPUPDATE_CONFIG, Constant.APPUPDATE_VERSIONCODE, "");
    }
}
