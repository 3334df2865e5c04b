// Stand-in for the LeanCloud IM AVIMTextMessage: a text message.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AVIMTextMessage extends AVIMTypedMessage {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int getMessageType() {
		return AVIMReservedMessageType.TextMessageType.getType();
	}

	@Override
	protected void writeFields(JSONObject json) throws JSONException {
		json.put("text", text);
	}

	@Override
	protected void readFields(JSONObject json) {
		text = json.optString("text", null);
	}
}
