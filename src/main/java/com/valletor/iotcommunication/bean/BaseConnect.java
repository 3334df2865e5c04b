package com.valletor.iotcommunication.bean;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Abstract class represents a network connection,
 * and provide some common methods. 
 *
 */
public abstract class BaseConnect extends Thread {
	// Tag for log
	final String TAG = BaseConnect.class.getSimpleName();

	String host;
	String mac;
	String pasd;
	int port;
	boolean isLocal;
	Socket socket;
	boolean close;
	OutputStream os;
	InputStream is;
	ConnectStateChecker stateChecker;

	ReceiveDataListener rListener;
	
	/**
	 * Constructor
	 * 
	 * @param host device ip
	 * @param mac
	 * @param pasd
	 * @param port
	 * @param isLocal mark is this connect a local connect
	 */
	public BaseConnect(String host, String mac, String pasd, int port, boolean isLocal) {
		this.host = host;
		this.mac = mac;
		this.pasd = pasd;
		this.port = port;
		this.isLocal = isLocal;
	}

	public abstract boolean connect(int timeOut);

	/**
	 * Receiving data from device
	 */
	@Override
	public void run() {
		while (!close) {
			if(!isConnect()){
				close = true;
				closeConnect();
				if(rListener != null){
					rListener.connectBreak("error_002", mac);
				}
				break;
			}
			try {
				if(is != null){
					byte[] data = new byte[1024];
					int r = 0;
					try{
						r = is.read(data, 0, data.length);						
					}catch(NullPointerException e){
						Log.d(TAG, "------------>catch null");
						e.printStackTrace();
						return;
					}
					if (r > 0) {
						byte[] tmp = new byte[r];
						System.arraycopy(data, 0, tmp, 0, r);
						if(rListener != null){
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

	/**
	 * Close connect
	 * 
	 * @return
	 */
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
				if(rListener != null){
					rListener.connectBreak("Connect is closed", mac);
				}
			} catch (IOException e) {
				if(rListener != null){
					rListener.connectBreak("error_005", mac);
				}
				e.printStackTrace();
				close = false;
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Send data to device
	 * 
	 * @param value
	 * @return
	 */
	public boolean send(byte[] value) {
		boolean ret = false;
		if(!isConnect()){
			if(rListener != null){
				rListener.connectBreak("error_006", mac);
			}
			return ret;
		}
		try {
			os.write(value);
			os.flush();
			ret = true;
		} catch (Exception e) {
			if(rListener != null){
				rListener.connectBreak("error_007", mac);
			}
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Return the connect state
	 * 
	 * @return
	 */
	public boolean isConnect(){
		boolean ret = false;
		try{
			ret = !(stateChecker != null && 
					!stateChecker.isConnected()) &&
					socket != null && socket.isConnected();
		}catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Return the mac of device
	 * 
	 * @return
	 */
	public String getMac() {
		return mac;
	}

	public void setLocal(boolean isLocal){
		this.isLocal = isLocal;
	}

	/**
	 * Return if this is a local connect
	 * 
	 * @return
	 */
	public boolean isLocal(){
		return isLocal;
	}

	/**
	 * Set Receive Data Listener
	 * 
	 * @param rListener
	 */
	public void setrListener(ReceiveDataListener rListener) {
		this.rListener = rListener;
	}
	
	/**
	 * A interface of data pass upward which are received from device.
	 * 
	 *
	 */
	public interface ReceiveDataListener{
		/**
		 * If the connect is success
		 * return a callback
		 * 
		 * @param mac
		 */
		public void connectSuccess(String mac);
		/**
		 * Pass up the data
		 * 
		 * @param value
		 * @param mac
		 */
		public void onReceive(byte[] value, String mac);
		/**
		 * Pass up the error code
		 * 
		 * @param error
		 * @param mac
		 */
		public void connectBreak(String error, String mac);
	}
}
