// Stand-in for the LeanCloud IM AVIMTypedMessageHandler: receives messages for one client's conversation.
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {

	public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
	}
}
