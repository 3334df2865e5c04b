// Stand-in for the LeanCloud IM AVIMClient: one in-process client per client id.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {

	static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Map<String, AVIMClient> CLIENTS = new HashMap<String, AVIMClient>();

	private final String clientId;
	private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();
	private boolean opened;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = CLIENTS.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			CLIENTS.put(clientId, client);
		}
		return client;
	}

	/** 已打开的客户端，没有则为 null */
	static synchronized AVIMClient opened(String clientId) {
		AVIMClient client = CLIENTS.get(clientId);
		return client != null && client.opened ? client : null;
	}

	public String getClientId() {
		return clientId;
	}

	public void open(final AVIMClientCallback callback) {
		synchronized (AVIMClient.class) {
			opened = true;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}

	/** 建会话: 自己和 clientIds 为成员，带名称和属性；被拉进来的已打开客户端收到 onInvited */
	public void createConversation(List<String> clientIds, String name, Map<String, Object> attributes,
			final AVIMConversationCreatedCallback callback) {
		final AVIMConversation conversation = getConversation(UUID.randomUUID().toString());
		conversation.create(name, attributes);
		conversation.invite(clientIds, false);
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.done(conversation, null);
			}
		});
	}

	/** 本客户端看到的会话；第一次取时加入该会话 */
	public synchronized AVIMConversation getConversation(String conversationId) {
		AVIMConversation conversation = conversations.get(conversationId);
		if (conversation == null) {
			conversation = new AVIMConversation(this, conversationId);
			conversations.put(conversationId, conversation);
			conversation.join();
		}
		return conversation;
	}
}
