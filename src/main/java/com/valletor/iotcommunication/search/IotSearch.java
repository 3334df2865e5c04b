/*
 * Finds devices on the local network over UDP: search() broadcasts a fixed probe from a socket
 * bound to port 1901 and then starts this thread. The thread's run() reads replies until a receive
 * times out or fails, then closes the socket and calls searchFinish. filter() looks in each reply
 * for a checksummed 36-byte frame and hands it to the callback, with a UsrDevice holding the
 * sender IP, name and MAC. Only the three-argument constructor creates the socket.
 */
package com.valletor.iotcommunication.search;

import android.content.Context;
import android.util.Log;

import com.valletor.iotcommunication.bean.UsrDevice;
import com.valletor.iotcommunication.util.DeviceInfoUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * IOT设备搜索,局域网终端搜索
 *
 */
public class IotSearch extends Thread {
	private final String TAG = IotSearch.class.getSimpleName();
	private final int PORT = 1901;
	private int timeOut = 4 * 1000;
	private Context context;
	private DatagramSocket dSocket;
	private SearchDataCallBack searchDataCallBack;
	static byte[] sCode = { (byte) 0xFF, 0x01, 0x01, 0x02 };

	/**
	 * 初始化UDP广播设备搜索
	 *
	 * @param context  上下文对象
	 * @param timeOut  接收超时时间
	 * @param callback 接收回调
	 */
	public IotSearch(Context context, int timeOut, SearchDataCallBack callback) {
		this.timeOut = timeOut;
		searchDataCallBack = callback;
		this.context = context;
		init();
	}

	public IotSearch(SearchDataCallBack callback) {
		searchDataCallBack = callback;
	}


	private void init() {
		try {
			// Created unbound so that reuse and broadcast are set before bind; on failure dSocket
			// stays null and search() does nothing.
			dSocket = new DatagramSocket(null);
			dSocket.setBroadcast(true);
			dSocket.setReuseAddress(true);
			dSocket.bind(new InetSocketAddress(PORT));
		} catch (SocketException e) {
			e.printStackTrace();
			Log.d(TAG, "------------>socket config fail");
		}

	}

	/**
	 *  UDP广播发送搜索包
	 */
	public void search() {
		if (dSocket != null) {
			try {
				DatagramPacket packet = new DatagramPacket(sCode, sCode.length, InetAddress.getByName(System.getProperty("iotcomm.search.host", "255.255.255.255")), Integer.getInteger("iotcomm.search.port", PORT));
				dSocket.send(packet);
			} catch (UnknownHostException e) {
				dSocket.close();
				e.printStackTrace();
				Log.d(TAG, "------------>search fail");
			} catch (IOException e) {
				dSocket.close();
				e.printStackTrace();
				Log.d(TAG, "------------>search fail");
			}
			// A Thread starts only once, so a second search() on the same instance throws
			// IllegalThreadStateException.
			start();
		}
	}

	@Override
	public void run() {
		if (dSocket != null) {
			byte[] rData = new byte[100];
			DatagramPacket rPacket = new DatagramPacket(rData, rData.length);
			int length = 1;
			while (length > 0) {
				// receive() shrinks the packet length to the last datagram's size, so it is reset
				// before each call.
				rPacket.setLength(rData.length);
				try {
					dSocket.setSoTimeout(timeOut);
					dSocket.receive(rPacket);
					length = rPacket.getLength();
				} catch (SocketException e) {
					length = 0;
					dSocket.close();
					e.printStackTrace();
				} catch (IOException e) {
					// A receive timeout lands here, which ends the loop.
					length = 0;
					dSocket.close();
					e.printStackTrace();
				}
				if (length > 35) {
					filter(rData, length, rPacket);
				}
			}
			dSocket.close();
			if (searchDataCallBack != null)
				searchDataCallBack.searchFinish(context);
		}
	}

	/**
	 * Stops at the first 0xFF followed by 0x24 0x01, whatever its checksum, or at the first 0xFF
	 * with fewer than 36 bytes left.
	 */
	private void filter(byte[] sData, int len, DatagramPacket rPacket) {
		for (int stInx = 0; stInx < len; stInx++) {
			if (sData[stInx] == (byte) 0xFF) {
				if (len - stInx > 35) {

					if ((sData[stInx + 1] == (byte) 0x24)
							&& sData[stInx + 2] == (byte) 0x01) {

						// The low byte of the negated sum of bytes 0 to 34 must equal byte 35;
						// bytes summing to 510 give -510, whose low byte is 0x02.
						int sum = 0;
						for (int i = 0; i < 35; i++) {
							sum -= sData[stInx + i];
						}
						if ((byte) (sum & 0xff) == sData[stInx + 35]) {
							byte[] rev = new byte[36];
							System.arraycopy(sData, stInx, rev, 0, 36);
							UsrDevice uDev = new UsrDevice();
							uDev.setDevIp(rPacket.getAddress().toString().replace("/", ""));
							uDev.setDevName(DeviceInfoUtil.byteToNameStr(rev, 19, 16));
							uDev.setDevMac(DeviceInfoUtil.getMacFromByte(rev, 9));
							if (searchDataCallBack != null)
								searchDataCallBack.onDataCallBack(context, rev, uDev);
						}
						break;
					}
				} else {
					break;
				}
			}
		}
	}

	public interface SearchDataCallBack {

		public void onDataCallBack(Context context, byte[] data, UsrDevice dev);

		public void searchFinish(Context context);
	}


}
