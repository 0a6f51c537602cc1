/*
 * Encodes and decodes a request that binds a uid to the device. The body has appId as 12 bytes
 * from hex text at offset 8, a 2-byte uid length at 20, the uid bytes from 22 and a 4-byte version
 * after them. asBinaryBody sets cmd to the bind command and returns false without filling data
 * when appId is null. unBinaryBody reads from data rather than len.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.util.ByteUtil;

public class PNSUidBindDevceIdProtocol extends BinaryProtocol{

	private String uid;

	private String appId;
	
	public PNSUidBindDevceIdProtocol(){
		
	}
	
	public PNSUidBindDevceIdProtocol(int cmd,byte[] data){
		super(cmd,data);
	}
	
	@Override
	public boolean asBinaryBody() {
		boolean flag = false;
		byte[] uidBytes =uid.getBytes();
		int uidLength = uidBytes.length;
		setCmd(Command.CMD_BIND_UID_DEVICEID_MESSSAGE);
		// Example: uid "u123" is 4 bytes, so len is 30 and the version sits at 26..29.
		len = (short)(uidLength + 12 + 8 + 2 + 4);
		data = new byte[len];

		if(appId!=null){
			byte[] appidBytes = ByteUtil.hexStringToBytes(appId);
			System.arraycopy(appidBytes, 0, data, 8, 12);
			//数据包体
			byte[] uidLenBytes = ByteUtil.short2bytes((short)uidBytes.length);
	        System.arraycopy(uidLenBytes, 0, data, 20,2);
	        System.arraycopy(uidBytes, 0, data, 22, uidBytes.length);

			System.arraycopy(ByteUtil.int2bytes(getVer()), 0, data, 22 + uidBytes.length, 4);
			flag = true;
		}
		return flag;
	}
	
	@Override
	public boolean unBinaryBody() {
		
		// 22 bytes covers the offset-8 start, appId and the uid length; the uid and version are
		// checked below.
		if (data == null || data.length < 22) {
			return false;
		}
		byte[] bytesRet = new byte[12];
		System
		.arraycopy(data, 8, bytesRet, 0, 12);
		appId = ByteUtil.bytesToHexString(bytesRet);


		
		byte[] uidLenBytes = new byte[2];

        System.arraycopy(data, 20, uidLenBytes, 0, 2);

        short uidLen = ByteUtil.bytes2short(uidLenBytes);
		// The bound includes the 4 version bytes after the uid, and a negative 2-byte length is
		// rejected.
		if (uidLen < 0 || 22 + uidLen + 4 > data.length) {
			return false;
		}
		bytesRet = new byte[uidLen];
		
		System.arraycopy(data,22,bytesRet,0,uidLen);
		
		uid = new String(bytesRet);
		
		bytesRet = new byte[4];
		
		System.arraycopy(data,  22 + uidLen,bytesRet,0,4);
		
		setVer(ByteUtil.bytes2int(bytesRet));
		return true;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
