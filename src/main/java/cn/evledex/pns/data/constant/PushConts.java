package cn.evledex.pns.data.constant;

public class PushConts {
    public static final int MSG_HEAD_LEN = 8;
	public static final String PNS_POLL_NOTMSG_RESPONSE_JSON = "{c:0}";
	public static final String PLATFORM = "Android";
	public static final long RECONNECT_TIME = 3 * 1000;// 重连时间
	public static final String PNS_POLL_OUTPUT_MSG_KEY = "PNS_OUTPUT_MSG";
	public static final String TAG = "PNS_SDK";
}
