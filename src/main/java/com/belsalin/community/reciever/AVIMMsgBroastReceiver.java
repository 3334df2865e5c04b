/*
 * Records an incoming chat message for a client. It reads the message, conversation id and client
 * id from the ordered broadcast, stores the message as that conversation's latest, raises its
 * unread count, and then aborts the broadcast.
 */
package com.belsalin.community.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.belsalin.community.preference.GroupTempPreferences;

public class AVIMMsgBroastReceiver extends BroadcastReceiver {
	GroupTempPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AVIMMsgBroastReceiver", "AVIMMsgBroastReceiver reciever msg");
		AVIMTypedMessage message = (AVIMTypedMessage) intent.getParcelableExtra(AVIMTypedMessage.class.getSimpleName());
		String conversationId = intent.getStringExtra("conversation");
		String cleintId = intent.getStringExtra("client");
		preferences = new GroupTempPreferences(context, cleintId);
		preferences.saveLastMsgInfo(conversationId, message);
		preferences.increaseUnreadNum(conversationId);
		
		// Aborting stops this ordered broadcast from reaching lower-priority receivers.
		abortBroadcast();
	}

}
