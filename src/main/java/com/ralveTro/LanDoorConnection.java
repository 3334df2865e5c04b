/*
 * Runs one door session over a TCP socket as a thread. It connects to host and port, sends the
 * password line and expects a reply starting with "OK", then sends a framed handshake. After that
 * it sends either an open command followed by a state query, or a state query alone.
 * handleResponse parses each reply and updates isOpen, and the callback fires at most once per
 * session, from the first step that reports. When the session fails before any report, run reports
 * false and then closes the socket.
 */
package com.ralveTro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 门禁局域网连接
 */
public final class LanDoorConnection extends Thread {
	/**
	 * Address byte placed first in every frame payload; 0xFE is cast to the signed byte -2.
	 */
	private int deviceAddress = 0xFE;
	String host;
	String sourceName;
	String password;
	Socket socket;
	int port;
	OutputStream output;
	InputStream input;
	/**
	 * reported records that the callback has already fired, so run does not fire it again; closing
	 * is set at the start of disconnect.
	 */
	boolean started, closing, reported;
	DoorStateCallback callback;
	/**
	 * With this initial true, runSession only queries and reports; the open path runs only if
	 * isOpen is false when the session starts.
	 */
	boolean isOpen = true;

	public LanDoorConnection(String host, String sourceName, String password,
			DoorStateCallback callback) {
		this.host = host;
		this.sourceName = sourceName;
		this.password = password;
		// Port comes from the system property door.lan.port, falling back to 8899 when the
		// property is unset or not a number.
		this.port = Integer.getInteger("door.lan.port", 8899);
		this.started = true;
		this.callback = callback;
	}

	private boolean isConnected() {
		try {
			// True once the socket has connected; disconnect sets socket to null, so a finished
			// session reads as not connected.
			if (socket != null && socket.isConnected()) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	private boolean send(byte[] datas) {
		// Returns false instead of throwing when there is no connection or the write fails.
		if (isConnected()) {
			try {
				output.write(datas);
				output.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private byte[] buildCommand(int cmd) {
		byte[] dataToSend = new byte[] {};
		// Command 0 queries state and 1 opens manually; any other value builds the same
		// address-plus-0x01 frame that sendHandshake sends.
		switch (cmd) {
		case 0:
			//取状态
			dataToSend = buildFrame(new byte[]{ (byte) deviceAddress, 0x0A });
			break;
		case 1:
			//手动控制开门
			dataToSend = buildFrame(new byte[]{ (byte) deviceAddress, 0x02, 0x00, 0x01 });
			break;
		default:
			dataToSend = buildFrame(new byte[]{ (byte) deviceAddress, 0x01 });
			break;
		}
		return dataToSend;

	}

	private boolean disconnect() {
		boolean r = true;
		// A null socket counts as success. On IOException the references are kept, closing is
		// reset and false is returned.
		if (socket != null) {
			try {
				closing = true;
				socket.close();
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				socket = null;
				output = null;
				input = null;
			} catch (IOException e) {
				closing = false;
				r = false;
				e.printStackTrace();
			}
		}
		return r;
	}

	// 构建命令帧
	private static byte[] buildFrame(byte[] data) {
		// Frame layout is 0x55 0xAA, a two-byte big-endian payload length, the payload, then a
		// one-byte sum of the length bytes and payload. Example: payload FE 0A gives 55 AA 00 02
		// FE 0A plus checksum 0x00+0x02+0xFE+0x0A = 0x10A, kept as 0x0A.
		byte[] result = new byte[data.length + 5];
		result[0] = 0x55;
		result[1] = (byte) 0xAA;
		byte[] lengthBytes = { (byte) data.length, (byte) (data.length >> 8) };
		result[2] = lengthBytes[1];
		result[3] = lengthBytes[0];
		result[result.length - 1] = (byte) (result[2] + result[3]);
		for (int i = 0; i < data.length; i++) {
			result[i + 4] = data[i];
			result[result.length - 1] += data[i];
		}
		return result;
	}

	private static String toBinaryBits(byte[] data) {
		// Drops the first 6 bytes and the last byte, so input needs at least 7 bytes. Each
		// remaining byte is written as 8 bits, least significant first; 0x05 becomes "10100000".
		byte[] data2 = new byte[data.length - 7];
		System.arraycopy(data, 6, data2, 0, data2.length);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data2.length; i++) {
			int inDec = data2[i] & 0xFF;
			String b = Integer.toBinaryString(inDec);
			int len = b.length();
			if (len < 8) {
				for (int i2 = len; i2 < 8; i2++) {
					b = "0" + b;
				}
			}
			b = new StringBuilder(b).reverse().toString();
			sb.append(b);
		}
		return sb.toString();
	}

	private boolean connect() {
		boolean result = false;
		// When already connected, it returns false without sending the password; otherwise true
		// only if the reply's first two bytes are 'O' and 'K'.
		if (!isConnected()) {
			try {
				socket = new Socket();
				InetSocketAddress address = new InetSocketAddress(host, port);
				socket.setKeepAlive(true);
				// Reads time out after 5 s and the connect after 3 s; a timeout surfaces as an
				// IOException, which disconnects and returns false.
				socket.setSoTimeout(5000);
				socket.connect(address, 3000);
				output = socket.getOutputStream();
				input = socket.getInputStream();
				closing = false;
				try {
					send((password + "\r\n").getBytes("utf-8"));
					byte[] buffer = new byte[1024];
					// The 200 ms pause gives the device time to answer before a single read, so
					// only the first chunk of a reply is checked.
					Thread.sleep(200);
					int i = input.read(buffer, 0, buffer.length);
					if (i > 0) {
						byte[] buf = new byte[i];
						System.arraycopy(buffer, 0, buf, 0, i);
						if(buf[0] == 0x4F && buf[1] == 0x4B) result = true;
						System.out.println("changeSourcename----------->data:"+buf);
					}

				} catch (UnsupportedEncodingException e) {
					disconnect();
					e.printStackTrace();
				} catch (InterruptedException e) {
					disconnect();
					e.printStackTrace();
				}

			} catch (IOException e) {
				disconnect();
				e.printStackTrace();
			}
		}
		return result;
	}

	private boolean runSession() {
		if (!connect())
			return false;
		if (!sendHandshake())
			return false;
		// When isOpen is false, the open command's parsed reply already fires the callback; the 2
		// s wait and later query only update isOpen. Otherwise the query result is reported here.
		if (!isOpen) {
			if (!sendOpenCommand()) {
				return false;
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!queryState()) {
				return false;
			}
			return true;
		} else {
			if (!queryState()) {
				return false;
			}
			callback.onStateChanged(this.isOpen);
			reported = true;
			return true;
		}
	}

	private boolean handleResponse(byte[] buf) {
		// Replies start AA 55, the reverse of the request header, with the command code at index
		// 5. True is returned only for 0x81, 0x82 and 0x8A.
		if (buf.length < 6) {
			return false;
		}
		int head1 = buf[0] & 0xFF;
		int head2 = buf[1] & 0xFF;
		if (head1 != 0xAA || head2 != 0x55) {
			return false;
		}
		boolean result = false;
		int cmd = buf[5] & 0xFF;
		System.out.println("UIManager--------->decodeData isOpen="+isOpen);
		switch (cmd) {
		case 0x81: {
			System.out.println("UIManager--------->decodeData 0x81");
			result = true;
			// Reads indexes 6 and 7, so the reply needs at least 8 bytes; a second data byte of 0
			// means closed, anything else open.
			int data[] = new int[] { buf[6] & 0xFF, buf[7] & 0xFF };
			if (data[1] == 0) {
				isOpen = false;
			} else {
				isOpen = true;
			}
		}
			break;
		case 0x82: {
			System.out.println("UIManager--------->decodeData 0x82");
			result = true;
			// For 0x82, only a second data byte of exactly 1 means open.
			int data[] = new int[] { buf[6] & 0xFF, buf[7] & 0xFF };
			if (data[1] == 1) {
				isOpen = true;
			} else {
				isOpen = false;
			}
		}
			break;
		case 0x83:
			// 0x83 应答不算作有效结果
			int data[] = new int[] { buf[6] & 0xFF, buf[7] & 0xFF };
			break;
		case 0x8a: {
			
			System.out.println("UIManager--------->decodeData 0x8a");
			result = true;
			// The door state is the lowest bit of the byte at index 6; 0x01 there gives "1", which
			// means open.
			String stateStr = toBinaryBits(buf);
			String i0 = stateStr.substring(0, 1);
			System.out.println("UIManager--------->refresh out State i=0stateStr= "+stateStr);
			if ("1".equals(i0)) {
				isOpen = true;
			} else {
				isOpen = false;
			}
			System.out.println("UIManager--------->refresh out State isOpen="+isOpen);
		}
			break;
		}
		System.out.println("UIManager--------->decodeData11 isOpen="+isOpen);
		return result;
	}

	private boolean sendHandshake() {
		byte[] buffer = new byte[1024];
		// Succeeds only if the reply parses to a recognised code; a read error returns false at
		// once, an interrupt falls through to false.
		if (send(buildFrame(new byte[]{ (byte) deviceAddress, 0x01 }))) {
			try {
				Thread.sleep(200);
				try {
					int i = input.read(buffer, 0, buffer.length);
					if (i > 0) {
						byte[] buf = new byte[i];
						System.arraycopy(buffer, 0, buf, 0, i);
						if (handleResponse(buf)) {
							return true;
						}
					}

				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private boolean sendOpenCommand() {
		byte[] buffer = new byte[1024];
		if (send(buildCommand(1))) {
			try {
				Thread.sleep(200);
				try {
					int i = input.read(buffer, 0, buffer.length);
					if (i > 0) {
						byte[] buf = new byte[i];
						System.arraycopy(buffer, 0, buf, 0, i);
						// Fires the callback as soon as a recognised reply arrives and sets
						// reported, so run does not report a second time.
						if (handleResponse(buf)) {
							callback.onStateChanged(this.isOpen);
							reported = true;
							return true;
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private boolean queryState() {
		byte[] buffer = new byte[1024];
		
		if (send(buildCommand(0))) {
			try {
				Thread.sleep(200);
				try {
					int i = input.read(buffer, 0, buffer.length);
					if (i > 0) {
						byte[] buf = new byte[i];
						System.arraycopy(buffer, 0, buf, 0, i);
						if (handleResponse(buf)) {
							return true;
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public final void run() {
		// A failed session reports false only if no earlier step already called the callback.
		if (!runSession() && !reported)
			callback.onStateChanged(false);
		disconnect();
	}
}
