/*
 * Mutable bean for one group notice record. It holds the owning client id, the conversation id and
 * name, the ids of who acted and who was acted on, a head picture, a type code, a status code and
 * a time. There is no logic; every getter returns exactly what the matching setter stored.
 */
package com.belsalin.community.model;
/**
 * 圈子通知, 存于本地库 brcCommunity.db; type 见 GroupNoticeType, timestamp 为毫秒
 */
public class GroupNotice {

	private int id;
	private String clientId;
	private String converstationId;
	private String converstationName;
	private String beOperateId;
	private String operateId;
	private String headPic;
	/**
	 * Stored as a bare int; nothing here checks it against the known type codes.
	 */
	private int type;
	/**
	 * Defaults to 0 until set; its meaning depends only on the code that reads and writes the
	 * stored records.
	 */
	private int status;
	/**
	 * A long is needed because millisecond values overflow an int.
	 */
	private long timestamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getConverstationId() {
		return converstationId;
	}

	public void setConverstationId(String converstationId) {
		this.converstationId = converstationId;
	}

	public String getConverstationName() {
		return converstationName;
	}

	public void setConverstationName(String converstationName) {
		this.converstationName = converstationName;
	}

	public String getBeOperateId() {
		return beOperateId;
	}

	public void setBeOperateId(String beOperateId) {
		this.beOperateId = beOperateId;
	}

	public String getOperateId() {
		return operateId;
	}

	public void setOperateId(String operateId) {
		this.operateId = operateId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
