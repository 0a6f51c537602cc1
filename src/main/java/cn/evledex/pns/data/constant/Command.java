package cn.evledex.pns.data.constant;

/**
 * 命令字常量
 * 
 */
public interface Command {

	/** 心跳请求 */
	public static final short CMD_HEARTBEAT_MESSSAGE = 2;
	/** 心跳应答 */
	public static final short CMD_HEARTBEAT_MESSSAGE_RESP = (short) 0x7002;

	/** 推送消息请求 */
	public static final short CMD_PUSH_MESSSAGE = 3;
	/** 推送消息应答 */
	public static final short CMD_PUSH_MESSSAGE_RESP = (short) 0x7003;

	/** 授权请求 */
	public static final short CMD_AUTH_MESSSAGE = 4;
	/** 授权应答 */
	public static final short CMD_AUTH_MESSSAGE_RESP = (short) 0x7004;

	/** 是否打开PUSH */
	public static final short CMD_PUSH_OPEN_MESSSAGE = 5;
	/** 是否打开PUSH响应 */
	public static final short CMD_PUSH_OPEN_MESSSAGE_RESP = (short) 0x7005;

	/** 绑定uid,deviceid的协议 */
	public static final short CMD_BIND_UID_DEVICEID_MESSSAGE = 6;
	/** 绑定uid,deviceid的协议响应 */
	public static final short CMD_BIND_UID_DEVICEID_MESSSAGE_RESP = (short) 0x7006;

	/** 解绑uid,deviceid的协议 */
	public static final short CMD_UNBIND_UID_DEVICEID_MESSSAGE = 7;
	/** 解绑uid,deviceid的协议响应 */
	public static final short CMD_UNBIND_UID_DEVICEID_MESSSAGE_RESP = (short) 0x7007;
	
	/** 请求deviceId**/
	public static final short CMD_DEVICE_MESSSAGE = 8;
	/** 应答deviceId**/
	public static final short CMD_DEVICE_MESSSAGE_RESP = (short) 0x7008;
	
}
