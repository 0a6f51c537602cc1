/*
 * Process-wide entry point that starts the scanning screen and passes settings on to shared scan
 * singletons. getInstance builds one instance from the application context and fetches the
 * ScanCore, ScanConfig and ScanSession singletons; private lazy getters fetch any of these again
 * if it is null. A scan call checks the login provider, stores it and an optional event listener
 * on the session, then starts CaptureActivity. The scan limit, debug logging and config ID are
 * passed straight through to ScanCore, LogUtil and ScanConfig.
 */
package com.evledex.scanlib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evledex.scanlib.callback.LoginParamProvider;
import com.evledex.scanlib.callback.vcard.ScanEventListener;
import com.evledex.scanlib.contract.ScanOption;
import com.evledex.scanlib.core.ScanConfig;
import com.evledex.scanlib.core.ScanCore;
import com.evledex.scanlib.core.ScanSession;
import com.evledex.scanlib.types.ScanType;
import com.evledex.scanlib.util.LogUtil;
import com.evledex.scanlib.zxing.activity.CaptureActivity;

public class ScanManager implements ScanOption {

    private final String TAG = "ScanManager";

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static ScanManager instance = null;


    private Context appContext;
    private ScanCore scanCore = null;
    private ScanConfig config = null;
    private ScanSession session = null;


    /**
     * Only the application context is kept, so an Activity passed in is not held past its own
     * lifetime.
     */
    private ScanManager(Context context){
        this.appContext = context.getApplicationContext();
        this.scanCore = ScanCore.getInstance();
        this.config = ScanConfig.getInstance(appContext);
        this.session = ScanSession.getInstance();

    }

    /**
     * 获取ScanManager实例
     * @param context 上下文
     * @return ScanManager实例
     */
    public static ScanManager getInstance(Context context){

        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (instance == null){

            synchronized (ScanManager.class){
                if (instance == null){
                    // Only the context from the first call is used; contexts passed to later calls
                    // are ignored.
                    instance = new ScanManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 初始化SDK
     */
    public void init(){

        if (appContext == null){

        }
    }

    /**
     * 设置扫码限制
     * @param size
     */
    public void setScanLimit(int size){
        // Delegates to ScanCore unchanged; no range check on size is done here.
        getScanCore().setScanLimit(size);
    }

    /**
     * 启动扫码界面并进行扫码
     * <p>
     *     必须传入{@link LoginParamProvider}对象
     * </p>
     * @param context ScanManager应用上下文
     * @param callback 扫码所需的登录参数及登录状态回调
     */
    public void scan(Context context,@NonNull LoginParamProvider callback){

        // @NonNull is only an annotation, so a null is still checked at runtime and rejected with
        // an exception before anything is launched.
        if (callback == null){
            throw new IllegalArgumentException("GetScanParamCallback is not null");
        }

        // Plain scans always use ScanType.NONE with no scan mode and no event listener.
        startScan(context, ScanType.NONE, null, callback,null);
    }

    public void scan(Context context,@NonNull LoginParamProvider callback,ScanEventListener listener){
        if (callback == null){
            throw new IllegalArgumentException("GetScanParamCallback is not null");
        }

        // Same as the two-argument scan, but also passes the event listener on to be stored.
        startScan(context, ScanType.NONE, null, callback,listener);
    }

    /**
     * 同 {@link #scan(Context, LoginParamProvider, ScanEventListener)}，宿主以此名调用
     */
    public void startScan(Context context,@NonNull LoginParamProvider callback,ScanEventListener listener){
        // Runs the same checks and launch as the three-argument scan.
        scan(context, callback, listener);
    }

    /**
     * 启动扫码界面
     * @param context 上下文
     * @param scanType 扫码模式： 正常模式或支付模式
     * @param scanMode 扫码模块
     * @param callback 扫码所需的登录参数及登录状态回调
     */
    private void startScan(Context context, ScanType scanType, String scanMode, LoginParamProvider callback,ScanEventListener listener) {

        // The provider is stored on the shared session before the screen starts, replacing any
        // provider from an earlier scan.
        getSession().setLoginParamProvider(callback);

        // A null listener leaves any listener stored by an earlier scan in place rather than
        // clearing it.
        if (listener!=null){
            getSession().setScanEventListener(listener);
        }

        Intent scanIntent = new Intent(context,CaptureActivity.class);
        // 非Activity上下文（如应用上下文）启动界面须带 NEW_TASK
        if (!(context instanceof Activity)){
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(scanIntent);

    }

    /**
     * 获取session
     * @return session对象
     */
    private ScanSession getSession(){

        // Fetched again if the field is null, so callers never get null from this getter.
        if (session == null){
            session = ScanSession.getInstance();
        }

        return session;
    }


    /**
     * 获取扫码的配置
     * @return {@link ScanConfig}
     */
    private ScanConfig getConfig(){

        if (config == null){
            // Uses the stored application context, not the context of any scan call.
            config = ScanConfig.getInstance(appContext);
        }
        return config;
    }

    /**
     * 获取扫码执行核心
     * @return {@link ScanCore}
     */
    private ScanCore getScanCore(){

        if (scanCore == null){
            scanCore = ScanCore.getInstance();
        }

        return scanCore;
    }

    public void setDebug(boolean debug){
        // Sets a global flag in LogUtil, so it affects all logging that goes through LogUtil, not
        // just this manager.
        LogUtil.setDebug(debug);
    }

    /**
     * 获取
     * @return 扫码服务的配置ID
     */
    public String getConfigId(){
        // Reads the ID from the shared ScanConfig at call time; nothing is cached here.
        return getConfig().getConfigId();
    }
}
