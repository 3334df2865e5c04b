// Stand-in for the LeanCloud IM AVIMImageMessage: an image message; in-process its file URL names the sender's local file.
package com.avos.avoscloud.im.v2.messages;

import android.net.Uri;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AVIMImageMessage extends AVIMTypedMessage {

	private Map<String, Object> attrs = new HashMap<String, Object>();
	private String fileUrl;

	public AVIMImageMessage() {
	}

	/**
	 * No file is opened, so a bad path still builds a message, while the SDK's constructor
	 * declares IOException.
	 */
	public AVIMImageMessage(String localPath) {
		attrs.put("localfile", localPath);
		fileUrl = Uri.fromFile(new File(localPath)).toString();
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	@Override
	public int getMessageType() {
		return AVIMReservedMessageType.ImageMessageType.getType();
	}

	@Override
	protected void writeFields(JSONObject json) throws JSONException {
		json.put("attrs", new JSONObject(attrs));
		json.put("url", fileUrl);
	}

	@Override
	protected void readFields(JSONObject json) {
		attrs = new HashMap<String, Object>();
		JSONObject a = json.optJSONObject("attrs");
		if (a != null)
			for (java.util.Iterator<String> it = a.keys(); it.hasNext();) {
				String k = it.next();
				attrs.put(k, a.opt(k));
			}
		fileUrl = json.optString("url", null);
	}
}
