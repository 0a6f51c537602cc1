package cn.evledex.pns.protocol;

/**
 * App auth response, cmd 28676. No body fields are read: its arrival alone arms the heartbeat.
 */
public class PNSAppAuthRespProtocol extends BinaryProtocol {

	private static final long serialVersionUID = -3047413447624811522L;

	public PNSAppAuthRespProtocol(int cmd, byte[] data) {
		super(cmd, data);
	}
}
