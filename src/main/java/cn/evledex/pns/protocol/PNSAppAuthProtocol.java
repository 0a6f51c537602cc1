/*
 * App auth request: its setters take the app key, app id, package name, device id and IMEI, and
 * the constructor fixes the command code.
 */
package cn.evledex.pns.protocol;

import cn.evledex.pns.data.constant.Command;

/**
 * App auth request, cmd 4, carrying what identifies an app to the push server.
 */
public class PNSAppAuthProtocol extends BinaryProtocol {

	private static final long serialVersionUID = 1964404372651839104L;

	private String appKey;

	private String appId;

	private String pkgName;

	private String deviceId;

	private String imei;

	/**
	 * Sets the command up front, so a new instance needs only its setters before it is sent.
	 */
	public PNSAppAuthProtocol() {
		this.cmd = Command.CMD_AUTH_MESSSAGE;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setIMEI(String imei) {
		this.imei = imei;
	}
}
