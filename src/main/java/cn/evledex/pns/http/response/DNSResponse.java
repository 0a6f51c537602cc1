package cn.evledex.pns.http.response;

import cn.evledex.b.a.d.a_2;

public class DNSResponse implements a_2 {

    /**
     * Fields the parser finds absent stay null, or 0 for the ports.
     */
    public String code;

    public String message;

    public String ip;

    public int port;

    public int sslPort;

    public String httpUrl;

}
