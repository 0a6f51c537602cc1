/*
 * Turns push-service command intents into bind or unbind HTTP calls. handlerRequest picks the
 * command from the method extra. The bind-check command goes through preBind, which compares the
 * stored bind status, package cache, device id and bind time to decide whether a new bind is
 * needed. Each Runnable from PNSHttpApi runs on this singleton's thread pool, so handlerRequest
 * does not wait for any request.
 */
package cn.evledex.pns.http;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.helper.PushSetting;
import cn.evledex.pns.util.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PNSHttpManager {
    private static final String TAG = "PNSHttpManager";

    private static volatile PNSHttpManager mHttpManager = null;
    private Context mContext;
    private ExecutorService mExecutorService;
    // 线程池基本大小
    private static final int CORE_POOL_SIZE = 5;
    // 线程池最大大小
    private static final int MAXIMUM_POOL_SIZE = 10;

    private PNSHttpManager(Context ctx){
        this.mContext = ctx;
        // A fixed pool of CORE_POOL_SIZE threads. Extra tasks wait in the pool's unbounded queue.
        mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE);
    }

    public static PNSHttpManager getInstance(Context ctx){
        if (mHttpManager==null){
            synchronized (PNSHttpManager.class){
                if (mHttpManager==null){
                    mHttpManager = new PNSHttpManager(ctx);
                }
            }
        }
        return mHttpManager;
    }

    /**
     * Only the action "cn.evledex.pns.intent.METHOD" is handled. Other actions are logged, and an
     * empty or missing "method" extra is dropped silently.
     */
    public void handlerRequest(Intent intent){
        String action = intent.getAction();
        String method = intent.getStringExtra(PushAction.EXTRA_METHOD);
        // The PendingIntent's target package is taken as the requesting app. Without it, appPkg
        // stays the empty string, and preBind compares and stores that value.
        PendingIntent pendIntent = intent.getParcelableExtra(PushAction.EXTRA_APP);
        String appPkg = "";
        if(pendIntent!=null)
            appPkg = pendIntent.getTargetPackage();
        if(PushAction.PNS_METHOD.equals(action)){
            if(!TextUtils.isEmpty(method)){
                if(PushAction.METHOD_BIND.equals(method)){
                    onBind();
                }else if(method.equals(PushAction.METHOD_BIND_ACTION)){
                    preBind(appPkg);
                }else if (PushAction.METHOD_UNBIND.equals(method)){
                    onUnBind();
                }else if (PushAction.METHOD_UNBIND_SERVER.equals(method)){
                    // The uid to unbind comes from the intent, not from preferences, and is passed
                    // on even when absent.
                    String uid = intent.getStringExtra(PushAction.UID);
                    unBindUid(uid);
                }else{
                    PNSLoger.w(TAG,"warn method:"+method);
                }
            }

        }else{
            PNSLoger.w(TAG,"warn act:"+action);
        }
    }
    /**
     * 关于预绑定处理逻辑
     * 1.判断当前绑定了uid吗?
     * yes=>验证状态处理逻辑：
     *      1=>有效绑定则执行2;
     *      2=>无效绑定执行重新绑定即执行3
     * no=>执行绑定逻辑即3
     *
     * 2.有效绑定时判断当前请求包名与缓存包名一致?
     * yes=>不需要请求
     * no=>切换应用需要重新绑定，执行3
     *
     * 3.绑定开始
     * @param appPkg
     */
    private void preBind(String appPkg) {
        PNSLoger.d(TAG, "<<< METHOD_CHECK_BIND: ");
        // Example: the status is true, the cache holds "com.a", the device id is the same, the
        // bind is under 48 hours old, and the request comes from "com.b". The cache becomes
        // "com.b", the status is cleared and a bind is sent. The same request from "com.a" sends
        // nothing.
        boolean isBind = PushHelper.PackageSharedPreferences.getBindStatus(mContext);
        if(isBind){//uid 已添加
            String pkgCache = PushHelper.PackageSharedPreferences.getBindCache(mContext);
            // With the status true but an empty cache, the method only logs and sends nothing.
            if(TextUtils.isEmpty(pkgCache)){//没有绑定缓存，首次启动，初始化逻辑
                PNSLoger.v(TAG, "Application is init ");
            }else{
                //验证状态处理逻辑：
                PNSLoger.v(TAG, "Application is binded,check bind status...");
                String cid = DeviceUtils.getCid(mContext);
                String cidCache = PushSetting.getDeviceId(mContext);
                // A changed or never-stored device id, or an expired bind, clears the status and
                // stores the current cid before rebinding. The package cache is left as it was.
                if(!cid.equals(cidCache)||isExpireBind()){ //无效绑定执行重新绑定
                    PNSLoger.v(TAG, "Application bind status is expired or invalid...");
                    PushHelper.PackageSharedPreferences.putBindStatus(mContext,false);
                    PushSetting.putDeviceId(mContext,cid);

                    onBind();
                }else{ //有效绑定则执行
                    //有效绑定时判断当前请求包名与缓存包名一致?
                    if(!pkgCache.equals(appPkg)){//切换应用需要重新绑定，执行3

                        PNSLoger.v(TAG, "Highest Application change,rebind...");
                        PushHelper.PackageSharedPreferences.putBindStatus(mContext, false);
                        PushHelper.PackageSharedPreferences.putBindCache(mContext,appPkg);
                        onBind();
                    }

                }
            }
        }else{//未绑定逻辑
            // The cache is written right after the task is queued, not when the reply arrives, so
            // it holds the package even if the bind fails.
            onBind();
            PushHelper.PackageSharedPreferences.putBindCache(mContext,appPkg);
        }
    }
    /**
     * 172800000 ms is 48 hours. Example: a last bind time three days ago gives an offset of
     * 259200000, which is above the limit, so the bind counts as expired. A clock reading earlier
     * than the fixed timestamp also counts as expired.
     */
    private boolean isExpireBind(){
        long currentTime = System.currentTimeMillis();
        long record = PushHelper.PackageSharedPreferences.getBindTime(mContext);
        long offset = currentTime - record;
        return offset>172800000L||currentTime<1463707615448L;
    }
    /**
     * 绑定逻辑
     */
    private void onBind() {
        PNSLoger.d(TAG, "<<< METHOD_BIND: ");
        Runnable task = PNSHttpApi.getProxy(mContext).sendBind();
        if(task!=null)
            mExecutorService.execute(task);
        else PNSLoger.d(TAG,"ignore send ");
    }

    private void onUnBind() {
    }

    /**
     *
     * @param uid 调用方请求解绑指定的uid
     */
    private void unBindUid(String uid) {
        PNSLoger.d(TAG, "<<< unBindUid: "+uid);
        Runnable task = PNSHttpApi.getProxy(mContext).sendUnBind(uid);
        if(task!=null)
            mExecutorService.execute(task);
        else PNSLoger.d(TAG,"ignore send ");
    }
}
