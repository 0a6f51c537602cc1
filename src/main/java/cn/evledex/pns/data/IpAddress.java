package cn.evledex.pns.data;

/**
 * Host name and port of the push server's socket.
 */
public class IpAddress {
	private String hostName;
	private int port;

	public IpAddress(String hostName, int port) {
		this.hostName = hostName;
		this.port = port;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return hostName + ":" + port;
	}
}
