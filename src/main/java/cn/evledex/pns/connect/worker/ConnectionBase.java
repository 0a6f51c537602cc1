/*
 * Manages one plain TCP socket to the push server through connect, retry and teardown. connect()
 * posts a SocketLauncher on mHandler. The launcher opens the socket on a new thread, starts the
 * packet writer and reader, and broadcasts the auth action on success. Failures reach
 * notifyConnectionError, which adjusts retry and calls reconnect to repost the same launcher after
 * a growing delay. mSockLock serializes reconnect and disconnect.
 */
package cn.evledex.pns.connect.worker;

import android.content.Context;
import android.os.Handler;

import cn.evledex.pns.data.IpAddress;
import cn.evledex.pns.data.config.PNSConfig;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.protocol.BinaryHeartbeat;
import cn.evledex.pns.protocol.BinaryProtocol;
import cn.evledex.pns.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionBase extends Connection {

	private Context mContext = null;

	private IpAddress mAddress;

	private final String TAG = "ConnectionBase";

	private boolean connected = false;

	protected PacketReader mPacketReader;
	protected PacketWriter mPacketWriter;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * launches run on that thread's queue.
	 */
	public Handler mHandler = new Handler();

	private Runnable mLauncher = null;

	private Object mSockLock = new Object();

	/**
	 * Set true when a SocketLauncher is built, and cleared on success, failure or shutdown; while
	 * it is true, connect() and reconnect() start nothing.
	 */
	private AtomicBoolean isConnecting = new AtomicBoolean(false);

	public ConnectionBase(Context context, IpAddress address) {
		this.mContext = context;
		this.mAddress = address;
	}

	public ConnectionBase(Context context) {
		this.mContext = context.getApplicationContext();
		this.mAddress = PNSConfig.getInstance(this.mContext).getSocket();
		this.addPacketCollector(new PacketCollector(this.mContext));
		if (mHandler == null)
			mHandler = new Handler(this.mContext.getMainLooper());
	}

	@Override
	public void addCollector() {
		this.addPacketCollector(new PacketCollector(this.mContext));
	}

	private void initReaderAndWriter() {
		try {
			this.mReader = mSocket.getInputStream();
			this.mWriter = mSocket.getOutputStream();
		} catch (Exception ep) {
			ep.printStackTrace();
		}
	}

	private void initConnection() throws Exception {
		// shutdown() nulls the reader and writer, so a new pair is created after it; only when
		// both survive are they re-initialized in place.
		boolean isFristInit = (mPacketReader == null || mPacketWriter == null);
		initReaderAndWriter();
		try {
			if (isFristInit) {
				mPacketWriter = new PacketWriter(this);
				mPacketReader = new PacketReader(this);
			} else {
				mPacketWriter.init();
				mPacketReader.init();
			}
			mPacketWriter.startup();
			mPacketReader.startup();

			connected = true;
			isConnecting.set(false);
		} catch (Exception ce) {
			// Any startup failure tears down the writer, reader, streams and socket, then rethrows
			// so connect() reports it through notifyConnectionError.
			try {
				if (mPacketWriter != null) {
					mPacketWriter.shutdown();
					mPacketWriter = null;
				}
				if (mPacketReader != null) {
					mPacketReader.shutdown();
					mPacketReader = null;
				}
				if (mReader != null) {
					mReader.close();
					mReader = null;
				}
				if (mWriter != null) {
					mWriter.close();
					mWriter = null;
				}
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				PNSLoger.e(TAG, "error:" + e);
			}
			connected = false;
			throw ce;
		}
	}

	/**
	 * Socket.isConnected() stays true after a successful connect even once the socket is closed,
	 * so the connected flag is needed as well.
	 */
	public boolean isConnected() {
		boolean flag = false;
		if (this.mSocket != null) {
			flag = this.mSocket.isConnected();
			PNSLoger.d(TAG, "flag:" + flag + "," + connected);
		}
		return flag && connected;
	}

	public void connect() {
		PNSLoger.d(TAG, "====to connect...");
		// This also skips when a launch is already pending, because the SocketLauncher constructor
		// sets isConnecting.
		if (isConnecting.get() || isConnected()) {
			PNSLoger.d(TAG, "socket statusis ===" + isConnecting.get() + ","
					+ isConnected());
		} else {
			mLauncher = new SocketLauncher();
			mHandler.postDelayed(mLauncher, 0);
		}
	}

	private void openSocket(String address, int port) throws IOException {
		PNSLoger.d(TAG, "socket connect start");
		InetSocketAddress sAddress = new InetSocketAddress(address, port);
		this.mSocket = new Socket();
		// Blocks for up to 60 seconds; this runs on the launcher's worker thread, not on
		// mHandler's thread.
		this.mSocket.connect(sAddress, 60000);
		this.mSocket.setKeepAlive(true);
	}

	@Override
	void connect(String address, int port, boolean ssl) {
		PNSLoger.d(TAG, "connect in=====");
		try {
			if (ssl)
				PNSLoger.d(TAG, "connect ssl");
			else {
				openSocket(address, port);
				initConnection();
			}
			if (connected) {
				PNSLoger.d(TAG, "connect success");
				BroadcastSender.sendAuthActionBroadcast(mContext);
			} else {
				PNSLoger.d(TAG, "connect is retry");
				retry++;
				shutdown();
				reconnect();
			}
		} catch (Exception e) {
			PNSLoger.e(TAG, "connect erorr:" + e);
			e.printStackTrace();
			notifyConnectionError(e);
		}
	}

	public void reconnect() {
		PNSLoger.d(TAG, "recon====");
		if (Utils.ckIsNetAvailable(mContext)) {
			synchronized (mSockLock) {
				if (retry <= 3) {
					if (isConnecting.get()) {
						PNSLoger.d(TAG,
								"Schedule retry--is connecting,ingore");
					} else {
						// Removes any pending run of the launcher so only one delayed attempt
						// stays queued; the same mLauncher object is posted again below.
						mHandler.removeCallbacks(mLauncher);
						// Delay by attempt: retry 1 waits 3000 ms, retry 2 waits 30000 ms and
						// retry 3 waits 60000 ms. At 4 the counter resets to 1 and nothing is
						// scheduled.
						long delayTime = (retry - 1) * 30 * 1000L;
						if (retry == 1)
							delayTime = 3000;
						shutdown();
						mHandler.postDelayed(mLauncher, delayTime);
						PNSLoger.d(TAG, "Schedule retry-- retry times: "
								+ retry + " time delay: " + delayTime);
					}
				} else {
					retry = 1;
					return;
				}
			}
		} else {
			// With no network the counter resets and the socket is closed, and no retry is
			// scheduled.
			retry = 1;
			shutdown();
		}
	}

	@Override
	public void disconnect() {
		synchronized (mSockLock) {
			if (mPacketReader != null && mPacketWriter != null) {
				shutdown();
				if (mPacketWriter != null) {
					mPacketWriter.cleanup();
					mPacketWriter = null;
				}
				if (mPacketWriter != null) {
					mPacketReader.cleanup();
					mPacketReader = null;
				}
			}
		}
	}

	@Override
	public void notifyConnectionError(Exception e) {
		// A live connection that fails starts the count again; a failed attempt adds to it.
		retry = connected ? 1 : retry + 1;
		connected = false;
		// Clearing isConnecting first lets reconnect() schedule an attempt instead of ignoring the
		// call as already in progress.
		isConnecting.set(false);
		reconnect();
	}

	private class SocketLauncher implements Runnable {

		public SocketLauncher() {
			isConnecting.set(true);
		}

		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					connect(mAddress.getHostName(), mAddress.getPort(), false);
				}
			}).start();
		}
	}

	public boolean sendHeartBeat() {
		boolean flag = true;
		long cTime = System.currentTimeMillis();
		long diffTime = cTime - PushHelper.PstSharedPreferences.getHeatTime(mContext);

		// diffTime equals cTime only when the stored heartbeat time is 0, which is treated as no
		// heartbeat recorded yet.
		if (diffTime == cTime) {
			PushHelper.PstSharedPreferences.putHeatTime(mContext, cTime);
			PNSLoger.i(TAG, "The current connection for the first time a heartbeat");
			sendPacket(new BinaryHeartbeat());
		}
		else if (diffTime < HB_MIN_INTERVAL) {
			PNSLoger.d(TAG, "Heart rate too fast, ignore...");
		}
		else if (diffTime > (HB_MAX_INTERVAL - HB_MIN_INTERVAL
				* (1.0f - Utils.getRandomFactor()))) {
			// Reached when the gap exceeds 600000 - 180000 * (1 - factor); with a factor of 0.5
			// that is 510000 ms. processPacket refreshes the stored time on every received packet,
			// so this measures time since the last packet. Clearing the time makes the next call
			// count as a first heartbeat, and false is returned.
			PushHelper.PstSharedPreferences.clearHeatTime(mContext);
			PNSLoger.w(TAG,"The heartbeat timeout, reset the heartbeat");
			flag = false;
		} else {
			sendPacket(new BinaryHeartbeat());
		}

		return flag;
	}

	@Override
	public void sendPacket(BinaryProtocol packet) {
		// When not connected, the packet is dropped with only a log; a null packet throws only
		// while connected.
		if (!this.isConnected()) {
			PNSLoger.e(TAG, "Not connected to server.");
		} else {
			if (packet == null)
				throw new NullPointerException("Packet is null.");
			mPacketWriter.sendPacket(packet);
		}
	}

	protected void shutdown() {
		// Stops the writer and reader, pauses 150 ms, then closes the streams and the socket. The
		// first failure skips the remaining steps and is only printed.
		PNSLoger.e(TAG, "shutdown");
		try {
			if (mPacketWriter != null) {
				mPacketWriter.shutdown();
				mPacketWriter = null;
			}
			if (mPacketReader != null) {
				mPacketReader.shutdown();
				mPacketReader = null;
			}
			connected = false;
			isConnecting.set(false);
			Thread.sleep(150L);
			if (mReader != null) {
				mReader.close();
				mReader = null;
			}
			if (mWriter != null) {
				mWriter.close();
				mWriter = null;
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
