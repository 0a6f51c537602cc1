package cn.evledex.pns.protocol;

import cn.evledex.pns.util.ByteUtil;
import cn.evledex.pns.util.MobileUtils;

import java.io.Serializable;

/**
 * Base of every packet on the push socket. The 8-byte header holds the total length (2 bytes,
 * counting itself), the command (2 bytes) and 4 reserved bytes that stay zero; a subclass writes
 * its body from offset 8, most bodies ending in the 4-byte protocol version.
 */
public class BinaryProtocol implements Serializable {

	private static final long serialVersionUID = 2760375151620544398L;

	public int cmd;

	public int len;

	public byte[] data;

	protected int ver = MobileUtils.getProtocolVersion();

	public BinaryProtocol() {
	}

	public BinaryProtocol(int cmd, byte[] data) {
		this.cmd = cmd;
		this.data = data;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	/**
	 * Builds data for sending: the body first, which sets len and data, then the header in front.
	 */
	public boolean asBinary() {
		if (!asBinaryBody()) {
			return false;
		}
		ByteUtil.short2byte(len, data, 0);
		ByteUtil.short2byte(cmd, data, 2);
		return true;
	}

	/**
	 * A header-only packet.
	 */
	public boolean asBinaryBody() {
		len = 8;
		data = new byte[len];
		return true;
	}

	/**
	 * Reads the header of a received packet, then its body.
	 */
	public boolean unBinary() {
		if (data == null || data.length < 8) {
			return false;
		}
		len = ByteUtil.byte2short(data, 0);
		cmd = ByteUtil.byte2short(data, 2);
		return unBinaryBody();
	}

	public boolean unBinaryBody() {
		return true;
	}

	public void release() {
		data = null;
	}
}
