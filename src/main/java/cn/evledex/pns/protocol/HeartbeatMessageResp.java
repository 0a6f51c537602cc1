package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;

/**
 * Heartbeat response, cmd 28674. No body fields are parsed here.
 */
public class HeartbeatMessageResp extends BinaryProtocol {

	private static final long serialVersionUID = 4171349035467151216L;

	public HeartbeatMessageResp(byte[] data) {
		this.cmd = Command.CMD_HEARTBEAT_MESSSAGE_RESP;
		this.data = data;
	}
}
