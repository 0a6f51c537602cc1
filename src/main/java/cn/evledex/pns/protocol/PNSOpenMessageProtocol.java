/*
 * Encodes and decodes an open-message report. It holds appId as 12 bytes from hex text at offset
 * 8, the msgId bytes from offset 20, and a 4-byte version after them. The msgId length is not
 * stored; it follows from len. asBinaryBody also sets cmd to the open-message command.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.util.ByteUtil;

public class PNSOpenMessageProtocol extends BinaryProtocol{

	private String msgId;

	private String appId;
	
	public PNSOpenMessageProtocol(){
		
	}
	
	public PNSOpenMessageProtocol(short cmd,byte[] data){
		this.cmd = cmd;
		this.data = data;
	}
	
	@Override
	public boolean asBinaryBody() {
		boolean flag = false;
		byte[] msgIdBytes =msgId.getBytes();
		int msgIdLength = msgIdBytes.length;
		setCmd(Command.CMD_PUSH_OPEN_MESSSAGE);
		len = (short)(msgIdLength + 12 + 8 + 4);
		data = new byte[len];

		// With a null appId, data is still allocated but left unfilled, and false is returned.
		if(appId!=null){
			byte[] appidBytes = ByteUtil.hexStringToBytes(appId);
			System.arraycopy(appidBytes, 0, data, 8, 12);
			//数据包体
			System.arraycopy(msgIdBytes, 0, data, 20, msgIdBytes.length);

			System.arraycopy(ByteUtil.int2bytes(getVer()), 0, data, 20 + msgIdBytes.length, 4);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean unBinaryBody() {
		
		if (data == null || len < (4 + 12 + 4 + 4) || len > data.length) {
			return false;
		}
		byte[] bytesRet = new byte[12];
		System
		.arraycopy(data, 8, bytesRet, 0, 12);

		appId = ByteUtil.bytesToHexString(bytesRet);
		
		// Example: len 30 gives a 6-byte msgId at 20..25 and the version at 26..29.
		int msgIdLength = len - (4 + 12 + 4 + 4);
		
		bytesRet = new byte[msgIdLength];
		
		System.arraycopy(data,(8 + 12),bytesRet,0,msgIdLength);
		
		msgId = new String(bytesRet);
		
		bytesRet = new byte[4];
		
		System.arraycopy(data,msgIdLength + (8 + 12),bytesRet,0,4);
		
		setVer(ByteUtil.bytes2int(bytesRet));
		return true;
	}

	
}
