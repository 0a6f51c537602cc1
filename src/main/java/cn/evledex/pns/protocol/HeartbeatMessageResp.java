package cn.evledex.pns.protocol;

/**
 * Heartbeat response, cmd 28674. No body fields are parsed here.
 */
public class HeartbeatMessageResp extends BinaryProtocol {

	private static final long serialVersionUID = 4171349035467151216L;

	public HeartbeatMessageResp(byte[] data) {
		this.cmd = 28674;
		this.data = data;
	}
}
