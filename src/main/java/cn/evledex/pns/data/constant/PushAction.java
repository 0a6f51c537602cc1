package cn.evledex.pns.data.constant;

public class PushAction {
	public static final String UID = "uid";
	public static final String PNS_SERVICE_NAME = "cn.evledex.pns.service.RPushService";
	public static final String PNS_RECEIVER_NAME = "cn.evledex.pns.service.PushReceiver";
	public static final String PNS_SERVICE_ACTION = "cn.evledex.pns.action.RichPush";
	public final static String KEEPALIVE_RECEIVER = "cn.evledex.pns.service.KeepAliveReceiver";//长链接管理
	public static final String PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	public static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
	public static final String EXTRA_REPLAING = "android.intent.extra.REPLACING";
	public final static String EXTRA_OK = "OK";
	public final static String EXTRA_APP_ID = "appid";
	public final static String EXTRA_APP_KEY = "app_key";
	public static final String EXTRA_BIND_NAME = "bind_name";
	public static final String EXTRA_BIND_STATUS = "bind_status";
    public static final String EXTRA_PRIORITY = "priority";

    public static final String EXTRA_SYNC_TYPE = "sync_type";
	public static final String EXTRA_SYNC_DATA = "sync_data";
	public static final String EXTRA_SYNC_STATUS = "sync_status";
	public static final String EXTRA_SYNC_FROM = "sync_from";
	
	/** 具体动作行为 */
	public static final String EXTRA_METHOD = "method";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_BIND_ACTION = "method_bind_action";
	public static final String METHOD_AUTH = "method_auth";
	public static final String METHOD_AUTH_ACTION = "method_auth_action";
	
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_UNBIND_APP = "method_unbind_app";//注销
	public static final String METHOD_UNBIND_SERVER = "method_unbind_server";//注销
	public static final String METHOD_HEART_BEAT = "heartbeat";
	public static final String METHOD_START = "start";
	public static final String METHOD_REPLACE_DNS = "method_replace_dns";
	public static final String METHOD_RESTART = "restart";
	
	
	/** 报告结果 */
	public static final String EXTRA_REPORT = "report";

	/** 存放动作交给哪个应用执行 */
	public static final String EXTRA_APP = "app";

	/** 应用进程名 */
	public static final String EXTRA_PACKAGE_NAME = "pkg_name";

	/** 推送消息的类型 */
	public static final String EXTRA_PUSH_TYPE = "push_type";

	public final static String LiVE_ACTION_ONE = "cn.richiinfo.pns.intent.action.liveone";

	public final static String INTENT_ACTION_PREFIX = "cn.evledex.pns.intent.";
	public final static String INTENT_ACTION_PATTERN = "^cn.evledex.pns.intent..{1,}";

	public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String PNS_ASSIST_DAEMON = INTENT_ACTION_PREFIX + "DAEMON";
	public static final String EXTRA_ENCRYPTED = "cn.evledex.extra_encrypted";
	public static final String EXTRA_RESERVED = "cn.evledex.extra_reserved";
	public static final String EXTRA_MESSAGE = "cn.evledex.extra_message";
	public static final String EXTRA_MESSAGE_TRANSFER = "cn.evledex.extra_message_transfer";
	public static final String EXTRA_TOPIC = "cn.evledex.extra_topic";
	public static final String EXTRA_UID = "cn.evledex.extra_uid";
	public static final String EXTRA_MSG_ID = "msg_id";
	public static final String USER_PRESENT = "android.intent.action.USER_PRESENT";

	// register
	public static final String PNS_LOGIN_TYPE = "cn.evledex.pns.LONGIN_TYPE";
	public static final String PNS_LONGIN_VALUE = "cn.evledex.pns.LONGIN_VALUE";
	public static final String PNS_LODGIN_DEVICED_ID = "cn.evledex.pns.DEVICED_ID";
	public static final String EXTRA_DNS = "dns";

	/* 消息接收 */
	public static final String MESSAGE_CLICK = "cn.evledex.pns.intent.MESSAGE_CLICK";
	public static final String MESSAGE_RECEIVED = "cn.evledex.pns.intent.MESSAGE";
	public static final String MESSAGE_ACTION = "cn.evledex.pns.intent.MESSAGE_ACTION";

	// register
	public static final String PNS_REGISTER = "cn.evledex.pns.intent.REGISTER";
	// 重连
	public static final String PNS_RECONNECT = "cn.evledex.pns.intent.reconnect";
	// 心跳
	public static final String PNS_HEARTBEAT = "cn.evledex.pns.intent.heartbeat";
	// 启动
	public static final String PNS_START = "cn.evledex.pns.intent.START";
	// 停止
	public static final String PNS_STOP = "cn.evledex.pns.intent.STOP";
	// 更换DNS
	public static final String PNS_CHANGE_DNS = "cn.evledex.pns.intent.CHANGE_DNS";
	// 绑定数据同步
	public static final String PNS_BIND_SYNC = "cn.evledex.pns.intent.BIND_SYNC";
	// 方法调用
	public static final String PNS_METHOD = "cn.evledex.pns.intent.METHOD";

	// REPORT
	public static final String PNS_REPORT = "cn.evledex.pns.intent.REPORT";

	/** PNS推送时间 */
	public static final String PNS_PUSH_TIME = "cn.evledex.pns.intent.PUSH_TIME";
	
	//开启静默模式
	public static final String PNS_SLIENT_START = "cn.richinf.pns.intent.SLIENT_START";
	
	//停止静默模式
	public static final String PNS_SLIENT_END = "cn.richiinfo.pns.intent.SLIENT_END";
	
	// 生成Action
	public static String LinkAction(String actionSuffix) {
		return INTENT_ACTION_PREFIX + actionSuffix;
	}

}
