/*
 * Mutable bean for one photo comment. It holds the commenter's uid, display name, head picture and
 * sName, plus the comment text and its creation time. Every field is a plain get/set pair with no
 * checks, so nulls pass through unchanged.
 */
package com.belsalin.community.model;
/**
 * 随手拍评论
 */
public class EasyPhotoComment {

	private int id;
	private String uid;
	private String uname;
	private String headPic;
	private String sName;
	private String content;
	/**
	 * Kept as a String, so no date parsing or timezone handling happens here; readers format or
	 * compare it as text.
	 */
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
