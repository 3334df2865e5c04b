// Stand-in for the LeanCloud IM AVIMAudioMessage: a voice message with its length in seconds; in-process its file URL names the sender's local file.
package com.avos.avoscloud.im.v2.messages;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AVIMAudioMessage extends AVIMTypedMessage {

	private String fileUrl;
	private double duration;

	public AVIMAudioMessage() {
	}

	public AVIMAudioMessage(String localPath) {
		fileUrl = Uri.fromFile(new File(localPath)).toString();
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(localPath);
			String ms = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// An unreadable or missing file gives a duration of 0 here, while the SDK's
			// constructor declares IOException.
			duration = ms == null ? 0 : Long.parseLong(ms) / 1000.0;
		} catch (RuntimeException e) {
			duration = 0;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
				// 已释放
			}
		}
	}

	public double getDuration() {
		return duration;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	@Override
	public int getMessageType() {
		return AVIMReservedMessageType.AudioMessageType.getType();
	}

	@Override
	protected void writeFields(JSONObject json) throws JSONException {
		json.put("url", fileUrl);
		json.put("duration", duration);
	}

	@Override
	protected void readFields(JSONObject json) {
		fileUrl = json.optString("url", null);
		duration = json.optDouble("duration", 0);
	}
}
