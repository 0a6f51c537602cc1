package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.util.ByteUtil;

/**
 * Receipt of a pushed message, cmd 28675, in the layout of the open-message report: appId 12
 * bytes, msgId with no length prefix, then a 4-byte version.
 */
public class PNSConfirmReceiveProtocol extends BinaryProtocol {

	private static final long serialVersionUID = 7361285517394620087L;

	public String msgId;

	public String appId;

	public PNSConfirmReceiveProtocol() {
		this.cmd = Command.CMD_PUSH_MESSSAGE_RESP;
	}

	@Override
	public boolean asBinaryBody() {
		if (appId == null || msgId == null) {
			return false;
		}
		byte[] msgIdBytes = ByteUtil.string2Bytes(msgId);
		len = 8 + 12 + msgIdBytes.length + 4;
		data = new byte[len];
		System.arraycopy(ByteUtil.hexStringToBytes(appId), 0, data, 8, 12);
		System.arraycopy(msgIdBytes, 0, data, 20, msgIdBytes.length);
		System.arraycopy(ByteUtil.int2bytes(getVer()), 0, data, 20 + msgIdBytes.length, 4);
		return true;
	}
}
