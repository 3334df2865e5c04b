/*
 * Keeps one TCP link to a device and reports events through ReceiveDataListener. connect opens the
 * socket, starts a thread running run() plus a ConnectStateChecker on the same socket, then sends
 * pasd as a line. run passes each chunk it reads to onReceive until isConnect fails or close is
 * set. closeConnect sets close and clears the socket and streams. Failures reach connectBreak as
 * code strings.
 */
package com.valletor.iotcommunication.bean;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Connect extends Thread {
	private final String TAG = "Iotcomm Connect";

	private String host;
	private String mac;
	private String pasd;
	private int port;
	private Socket socket;
	private boolean close;
	private OutputStream os;
	private InputStream is;
	private ConnectStateChecker stateChecker;

	private ReceiveDataListener rListener;

	public Connect(String host, String mac, String pasd, int port) {
		this.host = host;
		this.mac = mac;
		this.pasd = pasd;
		this.port = port;
	}

	public boolean connect(int timeOut) {
		boolean ret = true;
		// An instance that is already connected returns true at once, without a new socket or new
		// threads.
		if (!isConnect()) {
			socket = new Socket();
			SocketAddress sa = new InetSocketAddress(host, port);

			try {
				if(socket == null){
					return false;
				}
				try{
					socket.setKeepAlive(true);
					// Caps each blocking read at 5000 ms; the timeout reaches run as an
					// IOException, which is printed before the loop checks isConnect again.
					socket.setSoTimeout(5000);
					socket.connect(sa, timeOut);
					os = socket.getOutputStream();
					is = socket.getInputStream();
					close = false;
				}catch(NullPointerException e){
					Log.e(TAG, "------------->connect fail cause by nullpointer");
					return false;
				}

			} catch (IOException e) {
				closeConnect();
				if (rListener != null) {
					rListener.connectBreak("error_001", mac);
				}
				e.printStackTrace();
				return false;
			}
			if (rListener != null) {
				rListener.connectSuccess(mac);
			}
			// The checker probes this socket every 3000 ms and clears its flag on the first
			// failure, which isConnect then reports as disconnected.
			stateChecker = new ConnectStateChecker(socket, mac);
			new Thread(this).start();
			stateChecker.start();

			try {
				// The password goes out as UTF-8 bytes ending in CRLF, so pasd "abc" is sent as 5
				// bytes.
				this.send((pasd + "\r\n").getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = false;
				closeConnect();
			}
		}
		return ret;
	}

	@Override
	public void run() {
		while (!close) {
			if (!isConnect()) {
				close = true;
				closeConnect();
				if (rListener != null) {
					rListener.connectBreak("error_002", mac);
				}
				break;
			}
			try {
				if (is != null) {
					// Reads at most 1024 bytes at a time. With r = 300 only those 300 bytes are
					// copied into tmp for the listener, while r of 0 or -1 passes nothing on.
					byte[] data = new byte[1024];
					int r = 0;
					try {
						r = is.read(data, 0, data.length);
					} catch (NullPointerException e) {
						e.printStackTrace();
						return;
					}
					if (r > 0) {
						byte[] tmp = new byte[r];
						System.arraycopy(data, 0, tmp, 0, r);
						if (rListener != null) {
							rListener.onReceive(tmp, mac);
						}
					}
					continue;
				}
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean closeConnect() {
		boolean ret = true;
		if (socket != null) {
			try {
				close = true;
				socket.close();
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				socket = null;
				os = null;
				is = null;
				if (rListener != null) {
					rListener.connectBreak("Connect is closed", mac);
				}
			} catch (IOException e) {
				if (rListener != null) {
					rListener.connectBreak("error_005", mac);
				}
				e.printStackTrace();
				// If closing fails, the flag is cleared again and false is returned. With no
				// socket the method returns true without any callback.
				close = false;
				ret = false;
			}
		}
		return ret;
	}

	public boolean send(byte[] value) {
		boolean ret = false;
		if (!isConnect()) {
			if (rListener != null) {
				rListener.connectBreak("error_006", mac);
			}
			return ret;
		}
		try {
			os.write(value);
			os.flush();
			ret = true;
		} catch (IOException e) {
			if (rListener != null) {
				rListener.connectBreak("error_007", mac);
			}
			e.printStackTrace();
		}

		return ret;
	}

	public boolean isConnect() {
		boolean ret = false;
		try {
			// True only with a non-null, connected socket and either no checker yet or a checker
			// still reporting connected; any exception yields false.
			ret = !(stateChecker != null && 
					!stateChecker.isConnected())
					&& socket != null
					&& socket.isConnected();
		} catch (Exception e) {

		}
		return ret;
	}

	public String getMac() {
		return mac;
	}

	public void setrListener(ReceiveDataListener rListener) {
		this.rListener = rListener;
	}

	public interface ReceiveDataListener {
		public void connectSuccess(String mac);

		public void onReceive(byte[] value, String mac);

		public void connectBreak(String error, String mac);
	}
}
