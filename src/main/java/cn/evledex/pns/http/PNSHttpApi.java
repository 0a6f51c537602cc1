/*
 * Builds the push service's bind, unbind and DNS requests and returns each one as a Runnable from
 * the network proxy. Nothing here runs the tasks, so the caller must execute them. Each request
 * pairs an entity, which fixes the URL and the XML body, with a parser and a listener. When a
 * reply arrives, the listener checks its code and, for bind and unbind, updates the stored bind
 * status, the app list or the uid store. One instance is kept per process, bound to the context of
 * its first caller.
 */
package cn.evledex.pns.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.net.http.proxy.NetworkProxy;
import cn.evledex.net.http.entity.ResultListener;
import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.data.config.PNSConfig;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSAppManager;
import cn.evledex.pns.helper.PNSDataManager;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.helper.Utility;
import cn.evledex.pns.http.entity.BaseEntity;
import cn.evledex.pns.http.entity.BindEntity;
import cn.evledex.pns.http.entity.DNSEntity;
import cn.evledex.pns.http.entity.UnBindEntity;
import cn.evledex.pns.http.parser.BindParser;
import cn.evledex.pns.http.parser.DNSParser;
import cn.evledex.pns.http.parser.UnBindParser;
import cn.evledex.pns.http.request.BindContentRequest;
import cn.evledex.pns.http.request.DNSContentRequest;
import cn.evledex.pns.http.request.UnBindContentRequest;
import cn.evledex.pns.http.response.BindResponse;
import cn.evledex.pns.http.response.DNSResponse;
import cn.evledex.pns.http.response.UnBindResponse;
import cn.evledex.pns.util.DeviceUtils;

public class PNSHttpApi {
    private static final String TAG = "PNSHttpApi";
    /**
     * Created lazily by getProxy. The static proxy below is set only by this constructor, so both
     * come into being together.
     */
    private static PNSHttpApi mHttpApi = null;
    private static NetworkProxy mNetworkProxy;
    private Context mContext;

    private PNSHttpApi(Context ctx){
        this.mContext = ctx;
        mNetworkProxy = new NetworkProxy(ctx);

    }
    /**
     * Only the first caller's ctx is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static final PNSHttpApi getProxy(Context ctx){
        if (mHttpApi==null){
            synchronized (PNSHttpApi.class){
                if (mHttpApi==null){
                    mHttpApi = new PNSHttpApi(ctx);
                }
            }
        }
        return mHttpApi;
    }

    /**
     * 发送绑定uid请求
     */
    public Runnable sendBind() {
        BindParser parser = new BindParser();
        // The uid comes from synced shared preferences. When none is stored, the method returns
        // null and builds no request, and onBind in PNSHttpManager checks for that null.
        String uid = PushHelper.SyncSharedPreferences.getClientUid(mContext);
        if(TextUtils.isEmpty(uid)){
            PNSLoger.w(TAG,"uid null");
            return null;
        }
        // The listener keeps this uid, so a successful reply records the same uid that was sent.
        BindEntity bindEntity = new BindEntity(mContext, parser,
                new BindReceiverListener(uid));
        BindContentRequest requestObj = new BindContentRequest(DeviceUtils.getCid(mContext),
                uid, PNSConfig.getInstance(mContext).getPNSId(),mContext);
        // BaseEntity.getSendData builds the XML body from this object and returns null when it is
        // unset.
        bindEntity.setRequestObj(requestObj);

        Log.d(TAG, "sendBind finish");

        return mNetworkProxy.newTask(bindEntity);
    }
    /**
     * 发送解绑uid请求
     */
    public Runnable sendUnBind(String uid) {
        // Unlike sendBind, there is no empty check here. The given uid goes into the request and
        // is also the id cleared once the server reports success.
        UnBindParser parser = new UnBindParser();
        UnBindEntity unBindEntity = new UnBindEntity(mContext, parser,
                new UnBindReceiverListener(uid));
        UnBindContentRequest requestObj = new UnBindContentRequest(DeviceUtils.getCid(mContext),uid,
                PNSConfig.getInstance(mContext).getPNSId(),mContext);
        unBindEntity.setRequestObj(requestObj);

        Log.d(TAG, "sendunBind finish");
        return mNetworkProxy.newTask(unBindEntity);
    }
    /**
     * 发送dns获取请求
     */
    public Runnable sendDNS() {
        DNSParser parser = new DNSParser();

        DNSEntity dnsEntity = new DNSEntity(mContext, parser,
                new DNSReceiverListener());
        // Unlike bind and unbind, the DNS request carries no uid and no context.
        DNSContentRequest requestObj = new DNSContentRequest(DeviceUtils.getCid(mContext),
                PNSConfig.getInstance(mContext).getPNSId());
        dnsEntity.setRequestObj(requestObj);

        Log.d(TAG, "sendDNS finish");
        return mNetworkProxy.newTask(dnsEntity);
    }

    /**
     * Handles the bind reply. On S_OK it records the app with its uid and marks the package as
     * bound. Any other code, a result of the wrong type, or an HTTP failure sets the bind status
     * to false.
     */
    public class BindReceiverListener implements ResultListener {

        private String uid;

        public BindReceiverListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onReceive(Object result) {
            if(result!=null&&result instanceof BindResponse){
                BindResponse bindResp = (BindResponse)result;

                if (bindResp.code.equals(BaseEntity.RETURN_CODE_SUCCESS)) {
                    PNSApp app = new PNSApp();
                    // The app id here is read from package preferences, not from PNSConfig as it
                    // was for the request.
                    app.setAppId(PushHelper.PackageSharedPreferences.getPNSId(mContext));
                    app.setPkgName(mContext.getPackageName());
                    app.setUid(uid);
                    PNSAppManager.getInstance(mContext).syncAdd(app);

                    PushHelper.PackageSharedPreferences.putBindStatus(mContext, true);
                    // When Utility.isCompeteClose() returns true, the binding is kept locally and
                    // no sync broadcast is sent.
                    if(!Utility.isCompeteClose()){
                        BroadcastSender.sendBindSyncBroadcast(mContext,app);
                        PNSLoger.d(TAG,"bind uid is success send to sync");
                    }

                } else {
                    PNSLoger.d(TAG,"bind uid is fail,"+bindResp.toString());
                    PushHelper.PackageSharedPreferences.putBindStatus(mContext.getApplicationContext(),false);
                }
            }else{
                PNSLoger.d(TAG,"bind uid is fail ");
                PushHelper.PackageSharedPreferences.putBindStatus(mContext.getApplicationContext(),false);
            }
        }

        /**
         * A transport error is handled like a failed bind. The status becomes false, so the next
         * preBind check sees the package as unbound and binds again.
         */
        @Override
        public void onFail(int errorCode,String summary) {
            PNSLoger.e(TAG, "Http error code:"+errorCode+"Summary:"+summary);
            PushHelper.PackageSharedPreferences.putBindStatus(mContext.getApplicationContext(),false);
        }
    }
    /**
     * On S_OK the uid is passed to PNSDataManager.updateUid as a one-element array with UID_REMOVE. A
     * failed or unparseable response only logs and leaves stored state unchanged.
     */
    public class UnBindReceiverListener implements ResultListener {

        private String uid;

        public UnBindReceiverListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onReceive(Object result) {
            if(result==null||!(result instanceof UnBindResponse)){
                PNSLoger.d(TAG, "bind uid is fail,error resp ");
                return;
            }
            UnBindResponse resp = (UnBindResponse)result;
            if (resp.code.equals(BaseEntity.RETURN_CODE_SUCCESS)) {
                PNSLoger.d(TAG, "unbindu: success:");
                String[] uids = {uid};
                PNSDataManager.updateUid(mContext, uids, PNSDataManager.UID_REMOVE);
            } else {

                PNSLoger.d(TAG, "bind uid is fail,"+resp.toString());
            }
        }

        /**
         * HTTP failures are only logged, the uid stays stored, and no retry is scheduled here.
         */
        @Override
        public void onFail(int errorCode,String summary) {
            PNSLoger.e(TAG, "unbind,Http error code:"+errorCode+"Summary:"+summary);
        }
    }
    public class DNSReceiverListener implements ResultListener {

        @Override
        public void onReceive(Object result) {
            if(result!=null&&result instanceof DNSResponse){
                DNSResponse dnsResp = (DNSResponse)result;
                if (dnsResp!=null&&dnsResp.code.equals(BaseEntity.RETURN_CODE_SUCCESS)) {

                }
            }
        }

        @Override
        public void onFail(int errorCode, String summary) {
        }
    }
}
