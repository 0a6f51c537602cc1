/*
 * Keeps one native socket, held as a descriptor, open to a host and port, and hands its traffic to
 * subclasses through three abstract callbacks. connect stores the address and posts a launcher on
 * the Handler. The launcher creates the socket and reports socketConnected or socketDisconnected,
 * and reconnect reposts it with a delay. A descriptor of -1 means no socket, and write, read,
 * isConnected and disconnect check it before touching the native layer. The inner reader thread
 * polls the socket, and the sender thread drains sendQueue, once a second each while the socket
 * stays connected.
 */
package cn.evledex.pns.connect.worker;

import android.os.Handler;

import cn.evledex.pns.data.IpAddress;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.jni.CSocket;
import cn.evledex.pns.protocol.BinaryProtocol;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class SocketWorker {
	
	final String TAG = "SocketWorker";

	public Handler mHandler;
	public int sockfd;
	public static final int SOCK_ERROR_CONNECTING = -1;
	public static final int SOCK_ERROR_ILLEGAL_CONNECTION_ARG = -2;
	public static final int SOCK_ERROR_CONNECT_TIMEOUT = -3;
	public static final int SOCK_ERROR_READ_FAILED = -4;
	public static final int SOCK_ERROR_SEND_FAILED = -5;
	public static final int SOCK_EOF_ENCOUNTERED = 0;
	protected Object mSockLock;
	protected IpAddress mIpAddress;
	private Runnable mLauncher;
	protected LinkedBlockingQueue<BinaryProtocol> sendQueue;

	public SocketWorker() {
		// A Handler built with no arguments binds to the Looper of the constructing thread, so the
		// launcher and every retry run on that thread.
		mHandler = new Handler();
		sockfd = -1;
		mSockLock = new Object();
		mLauncher = new SocketLauncher();
		sendQueue = new LinkedBlockingQueue<BinaryProtocol>();
	}

	/**
	 * connect to the server by specified host name and port
	 * 
	 * @param hostName
	 *            host to connect
	 * @param port
	 *            port to connect
	 */

	protected void connect(String hostName, int port) {

		synchronized (this) {
			mIpAddress = new IpAddress(hostName, port);
			mLauncher = new SocketLauncher();
			mHandler.postDelayed(mLauncher, 0);
		}
	}

	public synchronized boolean isConnected() {
		return sockfd == -1 ? false : CSocket.isConnect();
	}

	public boolean disconnect() {
		// Closes only when a descriptor is held, and clears it either way so later calls see no
		// socket.
		boolean closed = sockfd == -1 ? false : CSocket.close(sockfd);
		sockfd = -1;
		return closed;
	}

	protected void initConnection() {

		synchronized (mSockLock) {

			sockfd = create();

			if (sockfd == -1) {

				// The native last error is passed on as the state code.
				socketDisconnected(CSocket.getLastError(), "create failed");

			} else {
				socketConnected();
			}
		}

	}

	protected int create() {
		return CSocket.create(mIpAddress.getHostName(), mIpAddress.getPort());

	}

	public void reconnect(int retryTime) {

		synchronized (mSockLock) {

			// Calls past the third retry schedule nothing. The delays work out as retry 1 = 3000
			// ms, retry 2 = (2-1)*30*1000 = 30000 ms, and retry 3 = (3-1)*30*1000 = 60000 ms.
			if (retryTime <= 3) {
				// Drops any pending run of the current launcher first, so only one attempt stays
				// queued.
				mHandler.removeCallbacks(mLauncher);
				// first retry after 3 seconds, later ones 30 seconds apart
				long reconnectDelay = 3000;
				if (retryTime != 1) {
					reconnectDelay = (retryTime - 1) * 30 * RE_CONNECT_TIME;
				}
				mHandler.postDelayed(mLauncher, reconnectDelay);
				PNSLoger.i(TAG, "Schedule retry--" + " retry times: "
						+ retryTime + " time delay: " + reconnectDelay);
			}
		}
	}
	
	private final long RE_CONNECT_TIME = 1000;

	public boolean write(byte[] data) {
		return sockfd == -1 ? false : CSocket.send(sockfd, data);
	}

	public byte[] read() {
		return sockfd == -1 ? null : CSocket.rcvMsg(sockfd);
	}

	protected abstract void socketConnected();

	public abstract void socketDisconnected(int state, String errString);

	protected abstract void socketReceivedData(byte[] msgData, int msgLength);
	
	private class SocketLauncher implements Runnable {

		@Override
		public void run() {
			initConnection();
		}
	}
	
	protected class SocketReader extends Thread{

		public SocketReader(){

			setName("PushService-readThread");
		}
		
		private final long READ_TIME_INTERVAL = 1000;
		
		public void run() {
			
			while (isConnected()) {

				byte[] revieveMsgData = read();
				// A null or empty read counts as a failure only once the socket also reports
				// disconnected; otherwise the loop sleeps and reads again.
				if(revieveMsgData!=null && revieveMsgData.length!=0){

					socketReceivedData(revieveMsgData, revieveMsgData.length);
				} else if(!isConnected()){
					
					socketDisconnected(SocketWorker.SOCK_ERROR_READ_FAILED, "read error");
				}
			
				
				try {
					
					Thread.sleep(READ_TIME_INTERVAL);
					
				} catch (InterruptedException e) {
					
					PNSLoger.e(TAG, e.toString());
					break;
				}
			}
		}
	}
	
	private final long SEND_INTERVAL = 1000;
	
	protected class SocketSender extends Thread{
		
		public SocketSender(){
			
			setName("PushService-sendThread");
		}
		
		@Override
		public void run() {
			
			while(isConnected()){
			
    			try {
    				
					// take blocks until a packet is queued, so the connection check runs again
					// only after each send.
					BinaryProtocol resp = sendQueue.take();
					
					if(resp != null){
						
						// asBinary encodes the packet into resp.data, which is what write sends.
						resp.asBinary();
						PNSLoger.d("PNS_SDK", resp.toString());
						if (write(resp.data)) {
							
							PNSLoger.i("PNS_SDK", "Send success");

						} else {
							
							// A failed send is reported as SOCK_ERROR_SEND_FAILED, but the loop
							// keeps going as long as isConnected still holds.
							socketDisconnected(SocketWorker.SOCK_ERROR_SEND_FAILED, "Failure to send data");
						}
					}
					
					Thread.sleep(SEND_INTERVAL);
					
				} catch (InterruptedException e) {
					
					PNSLoger.e(TAG, e.toString());
					break;
				}
			}
		}
		
	}
	
	
}
