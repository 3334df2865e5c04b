// Stand-in for the LeanCloud IM AVIMTypedMessage: a message of one reserved type, its fields kept as JSON content.
package com.avos.avoscloud.im.v2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AVIMTypedMessage extends AVIMMessage {

	public abstract int getMessageType();

	/** 子类把自己的字段写进 JSON */
	protected abstract void writeFields(JSONObject json) throws JSONException;

	protected abstract void readFields(JSONObject json);

	@Override
	public String getContent() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", getMessageType());
			writeFields(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	@Override
	public void setContent(String content) {
		try {
			readFields(new JSONObject(content));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
