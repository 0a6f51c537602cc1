/*
 * Encodes and decodes a fixed 25-byte open-message response: appId as 12 bytes from hex text at
 * offset 8, a one-byte result at 20, and a 4-byte version at 21..24. asBinaryBody sets cmd to the
 * response command, and unBinaryBody reads the same offsets from data as given.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.util.ByteUtil;

public class PNSOpenMessageRespProtocol extends BinaryProtocol{

	
	private String appId;

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	private byte result;
	
	
	@Override
	public boolean asBinaryBody() {
		setCmd(Command.CMD_PUSH_OPEN_MESSSAGE_RESP);
		// 8 + 12 + 5 leaves room for the result byte and the 4-byte version.
		len = 8 + 12 + 5;
		data = new byte[len];
		byte[] appidBytes = ByteUtil.hexStringToBytes(appId);
		System.arraycopy(appidBytes, 0, data, 8, 12);
		byte[] resultBytes = new byte[1];
		resultBytes[0] = result;
		System.arraycopy(resultBytes, 0, data, 20, 1);
		
		System.arraycopy(ByteUtil.int2bytes(ver), 0, data, 21, 4);
		return true;
	}

	@Override
	public boolean unBinaryBody() {
		// The offsets are fixed, so data must hold at least 25 bytes.
		byte[] bytesRet = new byte[12];
		System
		.arraycopy(data, 8, bytesRet, 0, 12);

		appId = ByteUtil.bytesToHexString(bytesRet);
		
		bytesRet = new byte[1];
		System.arraycopy(data,20,bytesRet,0,1);
		setResult(bytesRet[0]);
		
		bytesRet = new byte[4];
		
		System.arraycopy(data,21,bytesRet,0,4);
		
		setVer(ByteUtil.bytes2int(bytesRet));
		return true;
	}

	public PNSOpenMessageRespProtocol(){
		
	}
	
	public PNSOpenMessageRespProtocol(int cmd,byte[] data){
		super(cmd,data);
	}
}
