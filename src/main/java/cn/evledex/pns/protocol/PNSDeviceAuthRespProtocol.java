/*
 * Carries an authentication response with no body fields; both constructors set cmd to the
 * response command, and the second also stores raw data.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;

public class PNSDeviceAuthRespProtocol extends BinaryProtocol{

	private static final long serialVersionUID = -2289693177176141441L;
	
    public PNSDeviceAuthRespProtocol(){
        this.cmd = Command.CMD_DEVICE_MESSSAGE_RESP;
     }
    
    public PNSDeviceAuthRespProtocol(byte[] data){
        this.cmd = Command.CMD_DEVICE_MESSSAGE_RESP;
        this.data = data;
    }

}
