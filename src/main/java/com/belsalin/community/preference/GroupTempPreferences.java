/*
 * Keeps per-conversation chat state in a SharedPreferences file named after the chat account, so
 * each account sees only its own values. Keys are a prefix plus the conversation id; for example,
 * conversation abc keeps its unread count under unread_abc. The notice count uses a single key
 * with no id. Writes use apply, which persists in the background but is visible to later reads
 * right away.
 */
package com.belsalin.community.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.vallevel.life.R;

/**
 * 圈子的本地临时数据(每个聊天账号一份): 未读数、最后一条消息及其时间(秒)、免打扰、通知数
 */
public class GroupTempPreferences {

	private static final String UNREAD = "unread_";
	private static final String LAST_MSG = "last_msg_";
	private static final String LAST_TIME = "last_time_";
	private static final String DONOT_DISTRUB = "donot_distrub_";
	private static final String NOTICE_NUM = "notice_num";

	private Context context;
	private SharedPreferences sp;

	public GroupTempPreferences(Context context, String clientId) {
		this.context = context;
		sp = context.getSharedPreferences("group_temp_" + clientId, Context.MODE_PRIVATE);
	}

	public void saveLastMsgInfo(String convId, AVIMTypedMessage message) {
		if (message == null) {
			return;
		}
		String text;
		// Text messages store their text; image and audio store a localized placeholder, and every
		// other type falls through to the file placeholder.
		switch (AVIMReservedMessageType.getAVIMReservedMessageType(message.getMessageType())) {
		case TextMessageType:
			text = ((AVIMTextMessage) message).getText();
			break;
		case ImageMessageType:
			text = context.getString(R.string.community_msg_image);
			break;
		case AudioMessageType:
			text = context.getString(R.string.community_msg_voice);
			break;
		default:
			text = context.getString(R.string.community_msg_file);
			break;
		}
		// A zero timestamp is replaced with the current time, so a saved message never has time 0.
		long time = message.getTimestamp() != 0 ? message.getTimestamp() : System.currentTimeMillis();
		// Divided into seconds before storing: a timestamp of 12345 ms is saved as 12.
		sp.edit().putString(LAST_MSG + convId, text).putLong(LAST_TIME + convId, time / 1000).apply();
	}

	public String getLastMsg(String convId) {
		return sp.getString(LAST_MSG + convId, "");
	}

	/** 秒 */
	public long getLastMsgTime(String convId) {
		return sp.getLong(LAST_TIME + convId, 0);
	}

	public void increaseUnreadNum(String convId) {
		// The new value is the stored count, or 0 when absent, plus one.
		sp.edit().putInt(UNREAD + convId, getUnreadNum(convId) + 1).apply();
	}

	public int getUnreadNum(String convId) {
		return sp.getInt(UNREAD + convId, 0);
	}

	public void resetUnreadNum(String convId) {
		sp.edit().putInt(UNREAD + convId, 0).apply();
	}

	public void increaseNotifactionNum(int num) {
		// Adds num to the running total, so a negative num lowers it.
		sp.edit().putInt(NOTICE_NUM, sp.getInt(NOTICE_NUM, 0) + num).apply();
	}

	public int getNoticeNum() {
		return sp.getInt(NOTICE_NUM, 0);
	}

	public void resetNoticeNum(String clientId) {
		sp.edit().putInt(NOTICE_NUM, 0).apply();
	}

	public boolean getMsgDonotDistrub(String convId) {
		// Defaults to false, so a conversation counts as not muted until a value is saved.
		return sp.getBoolean(DONOT_DISTRUB + convId, false);
	}

	public void saveMsgDonotDistrub(String convId, boolean donotDistrub) {
		sp.edit().putBoolean(DONOT_DISTRUB + convId, donotDistrub).apply();
	}
}
