/*
 * Builds and parses a device authentication message whose body starts at byte 8, since this code
 * never writes bytes 0..7. The body holds a 12-byte appId decoded from hex text, then a 20-byte
 * sign decoded from hex text, then a one-byte device id length, then the device id bytes, and last
 * a 4-byte version. asBinaryBody fills data and len from the fields, and unBinaryBody reverses
 * that, so len and data must be set before it runs. Both constructors set cmd to the same command
 * value.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.util.ByteUtil;

public class PNSDeviceAuthProtocol extends BinaryProtocol{

	private static final long serialVersionUID = -2289693177176141441L;


	//设备id
	private String deviceId;
	//验证数据包 20字节
	private String sign;
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
 
	private String appId;
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	
    public PNSDeviceAuthProtocol(){
        this.cmd = Command.CMD_DEVICE_MESSSAGE;
		 
     }
    
    public PNSDeviceAuthProtocol(byte[] data){
        this.cmd = Command.CMD_DEVICE_MESSSAGE;
        this.data = data;
    }

    

	 
	@Override
	public boolean asBinaryBody() {
		//不乘以2是因sign不是可打印的ASCLL字符串 是二进制串固定是20字节
		byte deviceIdLen = (byte) ByteUtil.string2Bytes(deviceId).length;
		// The fixed part is 8 + 12 + 20 + 1 + 4 = 45. With deviceId "abc", len becomes 48: the
		// length byte sits at 40, the id at 41..43 and the version at 44..47.
		len = 8 + 12 +   20 + 1   + 4;
		len += deviceIdLen;
		
		//数据包体
        data = new byte[len];  
        byte[] appIdBytes = ByteUtil.hexStringToBytes(appId);
        byte[] signBytes = ByteUtil.hexStringToBytes(sign);
        byte[] deviceIdBytes = deviceId.getBytes();
        byte[] deviceIdLenBytes = new byte[1];deviceIdLenBytes[0] = deviceIdLen;
        // The offsets are fixed, so appId must decode to at least 12 bytes and sign to at least
        // 20.
        System.arraycopy(appIdBytes, 0, data, 8, 12);
        System.arraycopy(signBytes, 0,data,20,20);
        System.arraycopy(deviceIdLenBytes, 0,data,40,1);
        System.arraycopy(deviceIdBytes, 0,data,41,deviceIdLen);
        byte[] verBytes =  ByteUtil.int2bytes(getVer());
        System.arraycopy(verBytes, 0,data,41 + deviceIdLen ,4);
        return true;
	}

	@Override
	public boolean unBinaryBody() {
		if (data == null || len < 41 + 4 || len > data.length) {
			return false;
		}
		byte[] bytesRet = new byte[4];
		//移动到最后一个字段 version
		System.arraycopy(data,len - 4 ,bytesRet,0,4);
		setVer(ByteUtil.bytes2int(bytesRet));
		//移动到第二个字段
		
		bytesRet = new byte[12];
		System.arraycopy(data,8,bytesRet,0,12);
		appId = ByteUtil.bytesToHexString(bytesRet);
		
		bytesRet = new byte[20];
		System.arraycopy(data, 20, bytesRet, 0, 20);
		sign = ByteUtil.bytesToHexString(bytesRet);
		
		//deviceId长度
		bytesRet = new byte[1];
		System.arraycopy(data, 20 + 20, bytesRet, 0, 1); 
		byte deviceIdLen = bytesRet[0];
		// A negative length byte, meaning a stored value above 127, is rejected here. So is an id
		// that would run past the end of data.
		if (deviceIdLen < 0 || 20 + 21 + deviceIdLen > data.length) {
			return false;
		}
		//deviceId
		bytesRet = new byte[deviceIdLen];
		System.arraycopy(data, 20+21, bytesRet, 0, deviceIdLen);
		deviceId = ByteUtil.byte2String(bytesRet);
		return true;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PNSDeviceAuthProtocol [appId=").append(appId)
				.append(", sign=").append(sign).append(", deviceId=")
				.append(deviceId).append(", ver=").append(ver).append("]");
		return builder.toString();
	}

}
