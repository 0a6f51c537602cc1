/*
 * Heartbeat request that keeps the base header-only body, so asBinary yields 8 bytes.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;

/**
 * Heartbeat request, cmd 2: the header alone.
 */
public class BinaryHeartbeat extends BinaryProtocol {

	private static final long serialVersionUID = -5460553346381232914L;

	public BinaryHeartbeat() {
		this.cmd = Command.CMD_HEARTBEAT_MESSSAGE;
	}
}
