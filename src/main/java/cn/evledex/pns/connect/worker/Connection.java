/*
 * Abstract socket connection that holds the streams, the socket, a retry counter and a concurrent
 * queue of packet collectors. It also defines heartbeat and reconnect timings in milliseconds.
 */
package cn.evledex.pns.connect.worker;

import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.protocol.BinaryProtocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Connection {
	private static final String TAG = "Connection";
	protected InputStream mReader;
	protected OutputStream mWriter;

	protected Socket mSocket;

	/**
	 * Starts at 1; ConnectionBase allows attempts while the counter is 1 to 3 and resets it to 1
	 * beyond that.
	 */
	protected int retry = 1;

	protected final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();

	protected void removePacketCollector(PacketCollector collector) {
		collectors.remove(collector);
	}

	protected void addPacketCollector(PacketCollector collector) {
		collectors.add(collector);
		// Duplicates are accepted; having more than one collector only logs a warning.
		if (collectors.size() > 1) {
			PNSLoger.w(TAG, "warn ======collectorsize!!!");
		}
	}

	protected Collection<PacketCollector> getPacketCollectors() {
		PNSLoger.d(TAG, "collectorsize: " + collectors.size());
		return collectors;
	}

	public abstract void addCollector();

	public abstract void sendPacket(BinaryProtocol packet);

	public abstract void disconnect();

	public abstract boolean isConnected();

	abstract void connect(String host, int port, boolean isSSL);

	public abstract void reconnect();

	public abstract void notifyConnectionError(Exception e);

	/**
	 * 180000 ms is 3 minutes and 600000 ms is 10 minutes; sendHeartBeat uses them as the floor and
	 * the randomized ceiling between heartbeats.
	 */
	final long HB_MIN_INTERVAL = 180000;

	final long HB_MAX_INTERVAL = 600000;

	final long SOCK_RECONNECT_TIME = 1000;
}
