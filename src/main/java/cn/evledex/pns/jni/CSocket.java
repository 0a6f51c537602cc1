package cn.evledex.pns.jni;

import cn.evledex.pns.connect.Errno;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The one push socket that SocketWorker drives through numbered handles. There is no native
 * library: this does the same work in Java. Errors are kept as errno values (see Errno).
 */
public class CSocket {

	private static Socket socket;

	private static int fd = 0;

	private static int lastError = 0;

	public static synchronized int create(String host, int port) {
		close(fd);
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 60000);
			s.setKeepAlive(true);
			socket = s;
			return ++fd;
		} catch (SocketTimeoutException e) {
			lastError = Errno.SCK_CONNECTION_TOUT;
		} catch (ConnectException e) {
			lastError = Errno.SCK_CONNECTION_REFUSED;
		} catch (IOException e) {
			lastError = Errno.SCK_NETWORK_UNREACHABLE;
		}
		return -1;
	}

	public static synchronized boolean isConnect() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public static synchronized boolean close(int handle) {
		if (socket == null || handle != fd) {
			return false;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		socket = null;
		return true;
	}

	public static boolean send(int handle, byte[] data) {
		Socket s = socket;
		if (s == null || handle != fd) {
			return false;
		}
		try {
			s.getOutputStream().write(data);
			s.getOutputStream().flush();
			return true;
		} catch (IOException e) {
			close(handle);
			return false;
		}
	}

	/**
	 * What has arrived so far without waiting; empty when nothing has, null once the socket is gone.
	 */
	public static byte[] rcvMsg(int handle) {
		Socket s = socket;
		if (s == null || handle != fd) {
			return null;
		}
		try {
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[in.available()];
			int n = in.read(buffer);
			if (n < 0) {
				close(handle);
				return null;
			}
			return buffer;
		} catch (IOException e) {
			close(handle);
			return null;
		}
	}

	public static int getLastError() {
		return lastError;
	}
}
