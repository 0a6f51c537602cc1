package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.util.ByteUtil;

/**
 * Uid unbind request, cmd 7, in the layout of the bind request: appId 12 bytes, a 2-byte uid
 * length, the uid, then a 4-byte version.
 */
public class PNSUidUnBindDevceIdProtocol extends BinaryProtocol {

	private static final long serialVersionUID = -1189400432779470934L;

	private String uid;

	private String appId;

	public PNSUidUnBindDevceIdProtocol() {
		this.cmd = Command.CMD_UNBIND_UID_DEVICEID_MESSSAGE;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public boolean asBinaryBody() {
		if (appId == null || uid == null) {
			return false;
		}
		byte[] uidBytes = ByteUtil.string2Bytes(uid);
		len = 8 + 12 + 2 + uidBytes.length + 4;
		data = new byte[len];
		System.arraycopy(ByteUtil.hexStringToBytes(appId), 0, data, 8, 12);
		ByteUtil.short2byte(uidBytes.length, data, 20);
		System.arraycopy(uidBytes, 0, data, 22, uidBytes.length);
		System.arraycopy(ByteUtil.int2bytes(getVer()), 0, data, 22 + uidBytes.length, 4);
		return true;
	}
}
