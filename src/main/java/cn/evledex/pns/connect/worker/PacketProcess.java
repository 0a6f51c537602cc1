/*
 * Turns one complete raw packet into a typed protocol object. The command code read from the
 * packet's bytes picks a response or push-message class, and that class then parses the same
 * bytes.
 */
package cn.evledex.pns.connect.worker;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.protocol.BinaryProtocol;
import cn.evledex.pns.protocol.HeartbeatMessageResp;
import cn.evledex.pns.protocol.PNSAppAuthRespProtocol;
import cn.evledex.pns.protocol.PNSDeviceAuthRespProtocol;
import cn.evledex.pns.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.protocol.PNSOpenMessageRespProtocol;
import cn.evledex.pns.protocol.PNSUidBindDevceIdRespProtocol;
import cn.evledex.pns.protocol.PNSUidUnBindDevceIdRespProtocol;
import cn.evledex.pns.util.ByteUtil;

public class PacketProcess {
		
	private static final String TAG ="PacketProcess";
    /**
     * Process a single received pns message according to its command code.
     * @throws Exception 
     */
	public static BinaryProtocol processOneMessage(byte[] data) throws Exception{
		
		 try {
			 BinaryProtocol protocol = null; 		
			 // Bytes 2 and 3 hold the command code, right after the two-byte length that starts
			 // each packet. The value is cast to short so it can be matched against the command
			 // constants.
			 short cmd = (short) ByteUtil.byte2short(data, 2);			 
			 switch(cmd)
			 {
				case Command.CMD_PUSH_OPEN_MESSSAGE_RESP:			
					protocol = new PNSOpenMessageRespProtocol(cmd, data);
					break;
				case Command.CMD_AUTH_MESSSAGE_RESP:
					protocol = new PNSAppAuthRespProtocol(cmd, data);
					break;
				case Command.CMD_BIND_UID_DEVICEID_MESSSAGE_RESP:
					protocol = new PNSUidBindDevceIdRespProtocol(cmd, data);
					break;
				case Command.CMD_UNBIND_UID_DEVICEID_MESSSAGE_RESP:
					protocol = new PNSUidUnBindDevceIdRespProtocol(cmd, data);
					break;
				case Command.CMD_PUSH_MESSSAGE:
					protocol = new PNSMessageCtxProtocol(cmd, data);
					break;	
				case Command.CMD_HEARTBEAT_MESSSAGE_RESP:
					// Heartbeat and device-auth responses are built from the bytes alone, while
					// the other classes also receive the command.
					protocol = new HeartbeatMessageResp(data);
					break;
				case Command.CMD_DEVICE_MESSSAGE_RESP:
					protocol = new PNSDeviceAuthRespProtocol(data);
					break;
			 }			 
	        // An unknown command leaves protocol null, and a failed unBinary also gives null, so
	        // processPacket drops the packet.
	        return (protocol != null && protocol.unBinary()) ? protocol : null;
		 } catch (Exception e) {
			 PNSLoger.e(TAG, "error:"+e);
			 // Parse errors are logged and rethrown, which ends the parsePackets loop that called
			 // this.
			 throw e;
			}
    }
}
