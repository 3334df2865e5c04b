/*
 * Bridges the chat SDK's callbacks into app storage and broadcasts. While the service exists, a
 * typed-message handler re-sends every incoming message as an ordered broadcast. A conversation
 * event handler turns invite, kick, join and leave events into GroupNotice rows saved through
 * DbHelper. After each successful save, the event handler raises the client's notification count
 * in GroupTempPreferences and sends a second ordered broadcast that names the client. Both
 * handlers are registered in onCreate and removed in onDestroy.
 */
package com.belsalin.community.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.belsalin.community.model.GroupNotice;
import com.belsalin.community.model.GroupNoticeStatus;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.utils.DbHelper;
import com.belsalin.community.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageService extends Service {

	private AVIMMessageReciverHandler msgReciverHandler;

	/**
	 * Returning null means the service cannot be bound; it can only be started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 初始化消息监听器
		msgReciverHandler = new AVIMMessageReciverHandler();
		// The handler is kept in a field because unregistering it in onDestroy needs the same
		// instance.
		AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, msgReciverHandler);
		AVIMMessageManager.setConversationEventHandler(new ConversationEventHandler());

		
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Setting the event handler to null detaches this service's handler along with the message
		// handler above.
		AVIMMessageManager.unregisterMessageHandler(AVIMTypedMessage.class, msgReciverHandler);
		AVIMMessageManager.setConversationEventHandler(null);
		super.onDestroy();
	}

	/**
	 * 接收消息器
	 */
	class AVIMMessageReciverHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

		@Override
		public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
			// The action and extra keys built here are the ones AVIMMsgBroastReceiver reads; the
			// message itself travels as a Parcelable keyed by the class's simple name.
			Intent intent = new Intent();
			intent.setAction("com.brccommunity.group.broadcast.avimmessage");
			intent.putExtra(AVIMTypedMessage.class.getSimpleName(), message);
			intent.putExtra("conversation", conversation.getConversationId());
			intent.putExtra("client", client.getClientId());
			// Sent as an ordered broadcast with no required permission, so a receiver can abort
			// it.
			sendOrderedBroadcast(intent, null);
		}
	}

	/**
	 * 事件处理器
	 */
	class ConversationEventHandler extends AVIMConversationEventHandler {
		/**
		 * Reassigned on each event for that event's client rather than shared across clients.
		 */
		GroupTempPreferences preferences;

		/**
		 * 被拉进会话: 带 avosid 属性的是申请人为申请加入该圈子建的会话(申请加入圈子, 待处理);
		 * 否则是圈主审核通过后把自己拉进了圈子(审核通过)
		 */
		@Override
		public void onInvited(AVIMClient client, AVIMConversation avimConersation, String invitedBy) {
			// A non-null avosid attribute selects the apply case: the operated-on id becomes the
			// inviter, with type 4 and status APPLING. Otherwise the operated-on id is this
			// client, with type 5 and status NONE.
			boolean isApply = avimConersation.getAttribute("avosid") != null;
			GroupNotice notifaction = new GroupNotice();
			notifaction.setClientId(client.getClientId());
			notifaction.setConverstationId(avimConersation.getConversationId());
			if (TextUtils.isEmpty(avimConersation.getName())) {
				notifaction.setConverstationName("");
			} else {
				notifaction.setConverstationName(avimConersation.getName());
			}
			notifaction.setBeOperateId(isApply ? invitedBy : client.getClientId());
			notifaction.setOperateId(invitedBy);
			notifaction.setType(isApply ? 4 : 5);
			notifaction.setStatus(isApply ? GroupNoticeStatus.APPLING : GroupNoticeStatus.NONE);
			notifaction.setTimestamp(System.currentTimeMillis());
			try {
				DbHelper.INTANCE.getDbUtil(MessageService.this).save(notifaction);
			} catch (Exception e) {
				Log.e("MessageService", "avim event errror");
				return;
			} finally {
				// The finally closes the helper on both paths, including the early return after a
				// failed save; that return also skips the count increase and the broadcast.
				DbHelper.INTANCE.close();
			}

			preferences = new GroupTempPreferences(MessageService.this, client.getClientId());
			preferences.increaseNotifactionNum(1);

			sendNoticefactionBroasdCast(client.getClientId());
		}

		/**
		 * Saves one type 2 notice with this client as the operated-on id and the kicker as the
		 * operator, then adds one to the notification count.
		 */
		@Override
		public void onKicked(AVIMClient client, AVIMConversation avimConersation, String kickedBy) {
			GroupNotice notifaction = new GroupNotice();
			notifaction.setClientId(client.getClientId());
			notifaction.setConverstationId(avimConersation.getConversationId());
			if (TextUtils.isEmpty(avimConersation.getName())) {
				notifaction.setConverstationName("");
			} else {
				notifaction.setConverstationName(avimConersation.getName());
			}
			notifaction.setBeOperateId(client.getClientId());
			notifaction.setOperateId(kickedBy);
			notifaction.setType(2);
			notifaction.setStatus(-1);
			notifaction.setTimestamp(System.currentTimeMillis());
			try {
				DbHelper.INTANCE.getDbUtil(MessageService.this).save(notifaction);
			} catch (Exception e) {
				Log.e("MessageService", "avim event errror");
				return;
			} finally {
				DbHelper.INTANCE.close();
			}

			preferences = new GroupTempPreferences(MessageService.this, client.getClientId());
			preferences.increaseNotifactionNum(1);

			sendNoticefactionBroasdCast(client.getClientId());
		}

		@Override
		public void onMemberJoined(final AVIMClient client, final AVIMConversation avimConersation,
				final List<String> members, final String invitedBy) {
			// The member check needs the conversation's current member list, so all the work
			// happens in this callback after the fetch returns. On error only a log line is
			// written, and nothing is saved or broadcast.
			avimConersation.fetchInfoInBackground(new AVIMConversationCallback() {

				@Override
				public void done(AVIMException arg0) {
					if (arg0 != null) {
						Log.e("", arg0.getMessage());
					} else {
						// 获取之前的人员
						List<String> allMembers = avimConersation.getMembers();
						List<GroupNotice> notifactions = new ArrayList<GroupNotice>();
						int increaseNum = 0;
						// 遍历传进来的新人员，若原来没有(uid不同)，则记录在通知里
						for (String member : members) {
							int i = 0;
							boolean isOldMemeber = false;
							for (String oldMember : allMembers) {
								// A joined member counts as already present only when two or more
								// fetched entries share its uid; a single match is not enough. For
								// example, for uid 7 with fetched uids 7, 7 and 9, the second
								// match sets isOldMemeber and stops the scan.
								if (Utils.getUidFromAvosUserId(oldMember).equals(Utils.getUidFromAvosUserId(member))) {
									i += 1;
									if (i > 1) {
										isOldMemeber = true;
										break;
									}
								}
							}

							if (!isOldMemeber) {
								increaseNum++;
								GroupNotice notifaction = new GroupNotice();
								notifaction.setClientId(client.getClientId());
								notifaction.setConverstationId(avimConersation.getConversationId());
								if (TextUtils.isEmpty(avimConersation.getName())) {
									notifaction.setConverstationName("");
								} else {
									notifaction.setConverstationName(avimConersation.getName());
								}
								notifaction.setBeOperateId(member);
								notifaction.setOperateId(invitedBy);
								notifaction.setType(1);
								notifaction.setStatus(-1);
								notifaction.setTimestamp(System.currentTimeMillis());
								notifactions.add(notifaction);
							}
						}
						try {
							DbHelper.INTANCE.getDbUtil(MessageService.this).saveAll(notifactions);
						} catch (Exception e) {
							Log.e("MessageService", "avim event errror");
							return;
						} finally {
							DbHelper.INTANCE.close();
						}

						preferences = new GroupTempPreferences(MessageService.this, client.getClientId());
						// increaseNum equals the number of notices saved. With no new members it
						// is zero, yet the broadcast below is still sent.
						preferences.increaseNotifactionNum(increaseNum);

						sendNoticefactionBroasdCast(client.getClientId());
					}
				}
			});
		}

		/**
		 * Unlike joins, every listed member gets a type 3 notice with no membership check, so the
		 * count rises by members.size().
		 */
		@Override
		public void onMemberLeft(AVIMClient client, AVIMConversation avimConersation, List<String> members,
				String kickedBy) {
			List<GroupNotice> notifactions = new ArrayList<GroupNotice>();
			for (String member : members) {
				GroupNotice notifaction = new GroupNotice();
				notifaction.setClientId(client.getClientId());
				notifaction.setConverstationId(avimConersation.getConversationId());
				if (TextUtils.isEmpty(avimConersation.getName())) {
					notifaction.setConverstationName("");
				} else {
					notifaction.setConverstationName(avimConersation.getName());
				}
				notifaction.setBeOperateId(member);
				notifaction.setOperateId(kickedBy);
				notifaction.setType(3);
				notifaction.setStatus(-1);
				notifaction.setTimestamp(System.currentTimeMillis());
				notifactions.add(notifaction);
			}
			try {
				DbHelper.INTANCE.getDbUtil(MessageService.this).saveAll(notifactions);
			} catch (Exception e) {
				Log.e("MessageService", "avim event errror");
				return;
			} finally {
				DbHelper.INTANCE.close();
			}

			preferences = new GroupTempPreferences(MessageService.this, client.getClientId());
			preferences.increaseNotifactionNum(members.size());

			sendNoticefactionBroasdCast(client.getClientId());
		}

		/**
		 * The broadcast carries only the client id, under the same "client" key used for message
		 * broadcasts.
		 */
		public void sendNoticefactionBroasdCast(String clientId) {
			Intent intent = new Intent();
			intent.setAction("com.brccommunity.group.broadcast.notification");
			intent.putExtra("client", clientId);
			sendOrderedBroadcast(intent, null);
		}
	}

}
