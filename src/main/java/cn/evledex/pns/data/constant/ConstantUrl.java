package cn.evledex.pns.data.constant;

import cn.evledex.pns.data.IpAddress;

public class ConstantUrl {
	/** 推送服务地址和端口 **/
	/** socket连接url */
	 public static final String SOCKET_CONNECT_HOST = "push-tcp.example";
	 public static final int SOCKET_CONNECT_PORT = 7711;

	/** 请求地址 **/
	 public static final String URL_HTTP_BASE = "http://push-svr.example:7700/rsv/";

	public static IpAddress getSocket() {
		return new IpAddress(SOCKET_CONNECT_HOST, SOCKET_CONNECT_PORT);
	}

    public static String getUrlBase() {
        return URL_HTTP_BASE;
    }
}
