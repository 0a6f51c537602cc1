/*
 * Bind request entity. Its init, called from the BaseEntity constructor, builds the deviceBind URL
 * with the protocol version, the PNS id, a signature and the timestamp the signature was computed
 * from as query parameters.
 */
package cn.evledex.pns.http.entity;

import android.content.Context;

import cn.evledex.net.http.proxy.NetworkProxy;
import cn.evledex.net.http.proxy.RequestParams;
import cn.evledex.net.http.entity.ResultListener;
import cn.evledex.net.http.parser.ResultParser;
import cn.evledex.net.http.data.ResultData;
import cn.evledex.pns.data.config.PNSConfig;

public class BindEntity extends BaseEntity {

    public static final String METHOD = "deviceBind";

    public BindEntity(Context ctx, ResultParser<? extends ResultData> parser,
                      ResultListener callback) {
        super(ctx, parser, callback);
    }

    @Override
    protected void init() {
        PNSConfig config = PNSConfig.getInstance(mContext);
        String cguid = getCguid();

        RequestParams params = new RequestParams();
        params.add("v", String.valueOf(config.getProtocolVer()));
        params.add("appId", config.getPNSId());
        // sign and t use the same cguid, so both come from one reading of the clock.
        params.add("sign", config.getSign(cguid));
        params.add("t", cguid);

        url = NetworkProxy.buildUrl(mContext, METHOD, params);

    }


}
