/*
 * DNS request entity. At construction time, init builds the richPushDns URL with the same v,
 * appId, sign and t parameters as the bind entity.
 */
package cn.evledex.pns.http.entity;

import android.content.Context;

import cn.evledex.net.http.proxy.NetworkProxy;
import cn.evledex.net.http.proxy.RequestParams;
import cn.evledex.net.http.entity.ResultListener;
import cn.evledex.net.http.parser.ResultParser;
import cn.evledex.net.http.data.ResultData;
import cn.evledex.pns.data.config.PNSConfig;

public class DNSEntity extends BaseEntity {

    public static final String METHOD = "richPushDns";

    public DNSEntity(Context ctx, ResultParser<? extends ResultData> parser,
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
        params.add("sign", config.getSign(cguid));
        params.add("t", cguid);

        // Unlike the bind and unbind entities, this uses the buildUrl overload that takes an extra
        // empty-string argument before the method name.
        url = NetworkProxy.buildUrl(mContext, "",METHOD, params);

    }


}
