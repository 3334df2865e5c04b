/*
 * Implements connect for BaseConnect like the local variant but sends no pasd line. It opens the
 * socket, then starts the inherited receive loop on this thread object and a ConnectStateChecker.
 */
package com.valletor.iotcommunication.bean;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * This class is responsible for the entry of the remote connections.
 *
 */
public class RemoteConnect extends BaseConnect {

	public RemoteConnect(String host, String mac, String pasd, int port,
			boolean isLocal) {
		super(host, mac, pasd, port, isLocal);
	}

	@Override
	public boolean connect(int timeOut) {
		boolean ret = true;
		// When already connected it returns true and starts nothing.
		if (!isConnect()) {
			socket = new Socket();
			SocketAddress sa = new InetSocketAddress(host, port);

			try {
				if(socket == null){
					return false;
				}
				try{
					socket.setKeepAlive(true);
					socket.setSoTimeout(5000);
					socket.connect(sa, timeOut);
					os = socket.getOutputStream();
					is = socket.getInputStream();
					close = false;
				}catch(NullPointerException e){
					return false;
				}

			} catch (IOException e) {
				// An IOException from the connect or from the stream lookup closes the socket,
				// reports error_001 and returns false.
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
			stateChecker = new ConnectStateChecker(socket, mac);
			
			this.start();
			stateChecker.start();
			System.out.println("RemoteConnect---------->end");
		}
		return ret;
	}
}
