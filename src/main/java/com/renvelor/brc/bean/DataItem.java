/*
 * Describes one display item parsed from JSON with short keys: a type, title, code, content,
 * content type, required flag, client action and extra parameter. parse maps each key to its
 * field, and toString prints them all.
 */
package com.renvelor.brc.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DataItem implements Serializable {

	private static final long serialVersionUID = -2575575293872400986L;
	private int Type;//内容类型(1:普通文本，2:富文本，3:Url地址，4:电话号码，5:Email地址，6:定位)
	private String Title;//标题
	private String Code;//编码
	private String Content;//内容
	private int ContentType;//文本类型
	private int Rquired;//是否必填
	private int Action;//客户端动作
	private String Extra;//扩展参数
	
	/**
	 * Maps "a" to Action, "cd" to Code, "c" to Content, "ct" to ContentType, "e" to Extra, "r" to
	 * Rquired and "tl" to Title. The int fields other than Type default to 0 when their key is
	 * missing.
	 */
	public static DataItem parse(JSONObject bin) {
		if(bin == null) {
			return null;
		}
		DataItem c = new DataItem();
		c.setAction(bin.optInt("a"));
		c.setCode(bin.optString("cd"));
		c.setContent(bin.optString("c"));
		c.setContentType(bin.optInt("ct"));
		c.setExtra(bin.optString("e"));
		c.setRquired(bin.optInt("r"));
		c.setTitle(bin.optString("tl"));
		// Integer.parseInt needs "tp" to hold a plain integer: "tp": 3 or "tp": "3" both give 3,
		// while a missing or non-integer value throws NumberFormatException out of parse.
		c.setType(Integer.parseInt(bin.optString("tp")));
		return c;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getContentType() {
		return ContentType;
	}

	public void setContentType(int contentType) {
		ContentType = contentType;
	}

	public int getRquired() {
		return Rquired;
	}

	public void setRquired(int rquired) {
		Rquired = rquired;
	}

	public int getAction() {
		return Action;
	}

	public void setAction(int action) {
		Action = action;
	}

	public String getExtra() {
		return Extra;
	}

	public void setExtra(String extra) {
		Extra = extra;
	}

	@Override
	public String toString() {
		return "DataItem [Type=" + Type + ", Title=" + Title + ", Code=" + Code
				+ ", Content=" + Content + ", ContentType=" + ContentType
				+ ", Rquired=" + Rquired + ", Action=" + Action + ", Extra="
				+ Extra + "]";
	}

	
}
