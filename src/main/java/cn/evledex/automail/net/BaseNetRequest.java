package cn.evledex.automail.net;

import android.content.Context;
import android.os.Build;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.framework.net.RequestEntity;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.utils.DeviceIdUtil;
import cn.evledex.automail.utils.ParamEncoder;
import cn.evledex.automail.utils.UrlConstants;

import java.net.URLEncoder;

/**
 * A GET of the SDK's server. The constructor starts urlBuilder with the base url and the common
 * parameters, which are also the fixed parts of a request's code: app id, SDK version, host
 * package, time and system. A subclass sets its own fields, then calls buildUrl, which appends its
 * func and parameters and sets url.
 */
public abstract class BaseNetRequest extends RequestEntity {
    public static final String SDK_VERSION = "1.0";

    protected Context context;
    protected StringBuilder urlBuilder;
    protected String imei;
    protected String appId = "automailsdk";
    protected String sdkVersion = SDK_VERSION;
    protected String packageName;
    protected String timestamp = String.valueOf(System.currentTimeMillis());
    protected String system = "android" + Build.VERSION.SDK_INT;

    public BaseNetRequest(Context context, IReceiverListener listener) {
        super(listener);
        this.context = context;
        packageName = context.getPackageName();
        imei = DeviceIdUtil.getImei(context);
        setupUrlBase();
        urlBuilder = new StringBuilder(url)
                .append("?appid=").append(appId)
                .append("&sdkversion=").append(sdkVersion)
                .append("&package=").append(packageName)
                .append("&timestamp=").append(timestamp)
                .append("&system=").append(system);
    }

    protected void setupUrlBase() {
        this.url = UrlConstants.BASE_URL;
    }

    protected abstract void buildUrl();

    protected String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Appends func, the user's phone number and IMSI (through ParamEncoder) and the IMEI, and sets url. */
    protected void buildUrl(String func, String mobile, String imsi) {
        try {
            ParamEncoder encoder = new ParamEncoder();
            urlBuilder.append("&func=").append(func);
            urlBuilder.append("&mobilenumber=").append(encoder.encode(mobile == null ? "" : mobile));
            urlBuilder.append("&imsi=").append(encoder.encode(imsi == null ? "" : imsi));
            urlBuilder.append("&imei=").append(encodeParam(imei));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        url = urlBuilder.toString();
    }

    /** The stored phone number and IMSI, for the requests that name the user by them. */
    protected void buildUrl(String func) {
        buildUrl(func, AccountStore.getInstance().getMobile(context), AccountStore.getInstance().getImsi(context));
    }
}
