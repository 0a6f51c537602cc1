/*
 * Socket failure codes, numbered as the matching Linux errno values.
 */
package cn.evledex.pns.connect;

public class Errno {
	public static final int SCK_NETWORK_UNREACHABLE  = 101;
	public static final int SCK_CONNECTION_TOUT      = 110;   
	public static final int SCK_CONNECTION_REFUSED   = 111;    
}
