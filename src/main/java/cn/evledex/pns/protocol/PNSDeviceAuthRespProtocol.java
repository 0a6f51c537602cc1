package cn.evledex.pns.protocol;

/**
 * Device auth response, cmd 28680. No body fields are parsed here.
 */
public class PNSDeviceAuthRespProtocol extends BinaryProtocol{

	private static final long serialVersionUID = -2289693177176141441L;
	
    public PNSDeviceAuthRespProtocol(){
        this.cmd = 28680;
     }
    
    public PNSDeviceAuthRespProtocol(byte[] data){
        this.cmd = 28680;
        this.data = data;
    }

}
