/*
 * Device record carrying MAC, IP and name strings plus the live connection object. It can go
 * through Java serialization, but the connection is not part of the serialized form.
 */
package com.valletor.iotcommunication.bean;

import java.io.Serializable;

/**
 * 搜索或连接到的设备：MAC、IP、名称，以及已建立的连接(连接不随 Bundle 传递)
 */
public class UsrDevice implements Serializable {

	/**
	 * Fixed version id so serialized forms stay compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String devMac;
	private String devIp;
	private String devName;
	/**
	 * transient means a deserialized copy has a null connection, which has to be set again after
	 * passing the device along.
	 */
	private transient BaseConnect baseConnect;

	public String getDevMac() {
		return devMac;
	}

	public void setDevMac(String devMac) {
		this.devMac = devMac;
	}

	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public BaseConnect getBaseConnect() {
		return baseConnect;
	}

	public void setBaseConnect(BaseConnect baseConnect) {
		this.baseConnect = baseConnect;
	}
}
