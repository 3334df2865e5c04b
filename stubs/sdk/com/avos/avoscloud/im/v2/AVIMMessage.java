// Stand-in for the LeanCloud IM AVIMMessage: a message with its sender, time and send status; Parcelable.
package com.avos.avoscloud.im.v2;

import android.os.Parcel;
import android.os.Parcelable;

public class AVIMMessage implements Parcelable {

	public enum AVIMMessageStatus {
		AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent, AVIMMessageStatusFailed
	}

	String content;
	String from;
	String conversationId;
	String messageId;
	long timestamp;
	AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getMessageId() {
		return messageId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public AVIMMessageStatus getMessageStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getClass().getName());
		dest.writeString(getContent());
		dest.writeString(from);
		dest.writeString(conversationId);
		dest.writeString(messageId);
		dest.writeLong(timestamp);
		dest.writeInt(status.ordinal());
	}

	public static final Creator<AVIMMessage> CREATOR = new Creator<AVIMMessage>() {
		@Override
		public AVIMMessage createFromParcel(Parcel in) {
			AVIMMessage m;
			try {
				m = (AVIMMessage) Class.forName(in.readString()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			m.setContent(in.readString());
			m.from = in.readString();
			m.conversationId = in.readString();
			m.messageId = in.readString();
			m.timestamp = in.readLong();
			m.status = AVIMMessageStatus.values()[in.readInt()];
			return m;
		}

		@Override
		public AVIMMessage[] newArray(int size) {
			return new AVIMMessage[size];
		}
	};

	/** 经 Parcel 复制一份，交给接收方 */
	AVIMMessage copy() {
		Parcel p = Parcel.obtain();
		try {
			writeToParcel(p, 0);
			p.setDataPosition(0);
			return CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}
}
