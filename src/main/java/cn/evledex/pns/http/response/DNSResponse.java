/*
 * Plain holder for a DNS reply; fields absent from the reply stay null or zero.
 */
package cn.evledex.pns.http.response;

import cn.evledex.net.http.data.ResultData;

public class DNSResponse implements ResultData {

    public String code;

    public String message;

    public String ip;

    public int port;

    public int sslPort;

    public String httpUrl;

}
