/*
 * Asks the update service whether a newer app version exists. getRequestBody calls fillRequest,
 * which reloads the package info and rebuilds requestJson with the package name, version code and
 * channel under the keys apn, avc and acn. handleResponse parses the reply into the public fields
 * that callers read afterwards. Those fields keep their initial values until a response is parsed.
 */
package cn.evledex.maillauncher.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.utils.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android设备检测App新版本
 *
 */

public class AppUpdateEntity extends HttpResponse {

    private static final String TAG = "CheckForAppUpdateEntity";

    public static final String KEY_PACKAGE = "apn";
    public static final String KEY_VERSION_CODE = "avc";
    public static final String KEY_CHANNEL = "acn";

    public static final String KEY_RETURN_CODE = "ReturnCode";
    /**
     * 新版本下载地址
     */
    public static final String KEY_URL = "url";
    /**
     * 最新版本
     */
    public static final String KEY_LATEST_VERSION = "lv";
    /**
     * 更新信息是否强制提示
     */
    public static final String KEY_FORCE_UPDATE = "fp";
    /**
     * 修复日志
     */
    public static final String KEY_FIX_LOG = "fixLog";
    /**
     * 安装包最新版本的大小
     */
    public static final String KEY_FILE_SIZE = "fileSize";


    public String packageName;
    public String updateTitle;
    /**
     * 当前版本
     */
    public int versionCode;
    /**
     * Stays -1 while ReturnCode has not been parsed from a response.
     */
    public int returnCode = -1;


    private Context context;
    public JSONObject requestJson;
    /**
     * 新版本下载的地址
     */
    public String downloadUrl;
    /**
     * 最新版本
     */
    public String latestVersion;
    /**
     * -1 marks a value not yet parsed, as with returnCode.
     */
    public int forceFlag = -1;
    /**
     * 修复日志
     */
    public String fixLog = "";
    /**
     * 最新安装包的大小
     */
    public String fileSize = "";

    public AppUpdateEntity(Context context, HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
        this.context = context;
    }

    @Override
    protected void initUrl() {
        url = "http://jpdyapp.mail.example/WebService/jpdyMobile/appIsUpdate.do";
    }

    @Override
    protected void initHeaders() {
    }

    @Override
    public String getRequestBody() {
        // Rebuilds requestJson on every call, so the body reflects the current package info rather
        // than an earlier snapshot.
        fillRequest();
        Log.i("test", "sendData:" + requestJson.toString());
        return requestJson.toString();
    }

    protected void fillRequest() {
        loadPackageInfo();
        try {
            requestJson = new JSONObject();
            // org.json drops a key whose value is null, so without package info "apn" is left out,
            // while a fresh instance still sends avc as 0. A full body looks like
            // {"apn":"pkg","avc":12,"acn":"ch"}.
            requestJson.put(KEY_PACKAGE, packageName);
            requestJson.put(KEY_VERSION_CODE, versionCode);
            requestJson.put(KEY_CHANNEL, PackageUtils.getChannel(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves packageName and versionCode unchanged when getPackageInfo returns null.
     */
    public void loadPackageInfo() {
        PackageUtils packageUtils = PackageUtils.getInstance(context);
        PackageInfo packageInfo = packageUtils.getPackageInfo();
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
            versionCode = packageInfo.versionCode;
        }
    }

    @Override
    public void handleResponse() {
        Log.d(TAG, "receiveData:" + responseData);
        JSONObject responseJSONObject;
        try {
            responseJSONObject = new JSONObject(responseData);
            if (responseJSONObject != null) {
                // Keys are read in this order and a missing one throws, so fields read before it
                // hold new values and later ones keep their old values. For example, a reply
                // without "fp" sets returnCode, downloadUrl and latestVersion, but leaves
                // forceFlag at -1 and fixLog and fileSize unchanged.
                returnCode = responseJSONObject.getInt(KEY_RETURN_CODE);
                downloadUrl = responseJSONObject.getString(KEY_URL);
                latestVersion = responseJSONObject.getString(KEY_LATEST_VERSION);
                forceFlag = responseJSONObject.getInt(KEY_FORCE_UPDATE);
                fixLog = responseJSONObject.getString(KEY_FIX_LOG);
                fileSize = responseJSONObject.getString(KEY_FILE_SIZE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
