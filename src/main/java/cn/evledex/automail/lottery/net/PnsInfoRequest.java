package cn.evledex.automail.lottery.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.evledex.automail.framework.codec.CodeEncoder;
import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.net.BaseNetRequest;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.utils.ImsiReader;
import cn.evledex.automail.utils.ParamEncoder;
import cn.evledex.automail.utils.UrlConstants;

public class PnsInfoRequest extends BaseNetRequest {
    private String mobileNumber = "";
    private String imsi;

    private String mobileBrand;
    private String mobileModel;
    private String mobileSystem;

    private int requestType;
    private int serverGen;
    private String uid;


	public PnsInfoRequest(Context context, String uid, int serverGen, IReceiverListener callback){
        super(context, callback);
        this.serverGen = serverGen;
        this.uid = uid;

        requestType = 2;

        try{
            imsi = ImsiReader.getInstance(context).getImsi();
        } catch (SecurityException ex) {
            // 无权限读取时，从本地读取
            imsi = AccountStore.getInstance().getImsi(context);
        }

        mobileBrand = android.os.Build.BRAND;
        mobileModel = android.os.Build.MODEL;
        mobileSystem = android.os.Build.VERSION.RELEASE;

        buildUrl();
    }

    @Override
    protected void setupUrlBase() {
        this.url = UrlConstants.BASE_URL;
    }

    @Override
	protected void buildUrl() {
        try{

            urlBuilder.append("&imei=").append(imei);

            ParamEncoder encoder = new ParamEncoder();

            urlBuilder.append("&func=").append("UAGetPnsInfo");
            urlBuilder.append("&mobilenumber=").append(TextUtils.isEmpty(mobileNumber) ? "" : encoder.encode(mobileNumber));
            urlBuilder.append("&imsi=").append(encoder.encode(imsi));
            urlBuilder.append("&isServerGen=").append(serverGen);
            urlBuilder.append("&uid=").append(uid);
            urlBuilder.append("&mobileBrand=").append(encodeParam(mobileBrand));
            urlBuilder.append("&mobileModel=").append(encodeParam(mobileModel));
            urlBuilder.append("&mobileSystem=").append(encodeParam(mobileSystem));


            String code = "" + appId + sdkVersion + packageName
                    + (TextUtils.isEmpty(mobileNumber) ? "" : mobileNumber)
                    + imsi + imei
                    + mobileBrand + mobileModel + mobileSystem
                    + timestamp + system + "12345678";
            urlBuilder.append("&code=").append(CodeEncoder.encode(code));

            url = urlBuilder.toString();
            AppLog.debug("url = " + url);
        }catch(Exception ex){
            ex.printStackTrace();
        }
	}


}
