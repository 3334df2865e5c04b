// Stand-in for the LeanCloud IM AVIMConversation: a client's view of a conversation whose members live in an in-process registry.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {

	/** 会话 id 到成员 client id 的登记表 */
	private static final Map<String, List<String>> MEMBERS = new HashMap<String, List<String>>();
	/** 会话 id 到建会话时给的名称和属性 */
	private static final Map<String, String> NAMES = names();
	private static final Map<String, Map<String, Object>> ATTRIBUTES = new HashMap<String, Map<String, Object>>();

	private final AVIMClient client;
	private final String conversationId;

	AVIMConversation(AVIMClient client, String conversationId) {
		this.client = client;
		this.conversationId = conversationId;
	}

	/** 名称表整个 JVM 一份(系统类加载器装载的本类那一份), Robolectric 沙盒里的应用和服务器替身看到同一份 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> names() {
		try {
			Class<?> home = Class.forName(AVIMConversation.class.getName(), true, ClassLoader.getSystemClassLoader());
			if (home != AVIMConversation.class) {
				Field names = home.getDeclaredField("NAMES");
				names.setAccessible(true);
				return (Map<String, String>) names.get(null);
			}
		} catch (Exception e) {
			// 系统类加载器装载不到本类: 只有这一份
		}
		return Collections.synchronizedMap(new HashMap<String, String>());
	}

	/** 应用的服务器为圈子建会话时登记其名称 */
	public static void register(String conversationId, String name) {
		NAMES.put(conversationId, name);
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getName() {
		synchronized (MEMBERS) {
			return NAMES.get(conversationId);
		}
	}

	public Object getAttribute(String key) {
		synchronized (MEMBERS) {
			Map<String, Object> attributes = ATTRIBUTES.get(conversationId);
			return attributes == null ? null : attributes.get(key);
		}
	}

	/** 新建的会话记下名称和属性 */
	void create(String name, Map<String, Object> attributes) {
		synchronized (MEMBERS) {
			NAMES.put(conversationId, name);
			ATTRIBUTES.put(conversationId, attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes));
		}
	}

	public List<String> getMembers() {
		synchronized (MEMBERS) {
			return new ArrayList<String>(members());
		}
	}

	private List<String> members() {
		List<String> list = MEMBERS.get(conversationId);
		if (list == null) {
			list = new ArrayList<String>();
			MEMBERS.put(conversationId, list);
		}
		return list;
	}

	public void fetchInfoInBackground(AVIMConversationCallback callback) {
		done(callback, null);
	}

	void join() {
		List<String> others;
		synchronized (MEMBERS) {
			if (members().contains(client.getClientId()))
				return;
			others = new ArrayList<String>(members());
			members().add(client.getClientId());
		}
		final List<String> joined = Collections.singletonList(client.getClientId());
		for (final String member : others) {
			final AVIMClient other = AVIMClient.opened(member);
			final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
			if (other == null || handler == null)
				continue;
			AVIMClient.MAIN.post(new Runnable() {
				@Override
				public void run() {
					handler.onMemberJoined(other, other.getConversation(conversationId), joined, client.getClientId());
				}
			});
		}
	}

	/** 拉人进会话: 被拉的已打开客户端收到 onInvited, 原有成员收到 onMemberJoined */
	public void addMembers(List<String> clientIds, AVIMConversationCallback callback) {
		invite(clientIds, true);
		done(callback, null);
	}

	/** 加入成员并通知被拉的人; tellMembers 时也通知原有成员(建会话时不通知建者) */
	void invite(List<String> clientIds, boolean tellMembers) {
		final List<String> added = new ArrayList<String>();
		List<String> others;
		synchronized (MEMBERS) {
			others = new ArrayList<String>(members());
			for (String m : clientIds)
				if (!members().contains(m)) {
					members().add(m);
					added.add(m);
				}
		}
		final String by = client.getClientId();
		final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
		if (handler == null || added.isEmpty())
			return;
		for (String m : added) {
			final AVIMClient other = AVIMClient.opened(m);
			if (other != null)
				AVIMClient.MAIN.post(new Runnable() {
					@Override
					public void run() {
						handler.onInvited(other, other.getConversation(conversationId), by);
					}
				});
		}
		if (!tellMembers)
			return;
		for (String m : others) {
			final AVIMClient other = AVIMClient.opened(m);
			if (other != null)
				AVIMClient.MAIN.post(new Runnable() {
					@Override
					public void run() {
						handler.onMemberJoined(other, other.getConversation(conversationId), added, by);
					}
				});
		}
	}

	public void kickMembers(List<String> kicked, AVIMConversationCallback callback) {
		final List<String> gone = new ArrayList<String>();
		List<String> rest;
		synchronized (MEMBERS) {
			for (String m : kicked)
				if (members().remove(m))
					gone.add(m);
			rest = new ArrayList<String>(members());
		}
		final String by = client.getClientId();
		final AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
		if (handler != null && !gone.isEmpty()) {
			for (String m : gone) {
				final AVIMClient other = AVIMClient.opened(m);
				if (other != null)
					AVIMClient.MAIN.post(new Runnable() {
						@Override
						public void run() {
							handler.onKicked(other, other.getConversation(conversationId), by);
						}
					});
			}
			for (String m : rest) {
				final AVIMClient other = AVIMClient.opened(m);
				if (other != null)
					AVIMClient.MAIN.post(new Runnable() {
						@Override
						public void run() {
							handler.onMemberLeft(other, other.getConversation(conversationId), gone, by);
						}
					});
			}
		}
		done(callback, null);
	}

	/** 发给会话中其他已打开的成员客户端 */
	public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
		List<String> others;
		synchronized (MEMBERS) {
			if (!members().contains(client.getClientId()) || AVIMClient.opened(client.getClientId()) == null) {
				message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
				done(callback, new AVIMException("client is not a member of an open conversation"));
				return;
			}
			others = new ArrayList<String>(members());
		}
		message.from = client.getClientId();
		message.conversationId = conversationId;
		message.messageId = UUID.randomUUID().toString();
		message.timestamp = System.currentTimeMillis();
		message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
		if (message instanceof AVIMTypedMessage) {
			for (String member : others) {
				final AVIMClient other = AVIMClient.opened(member);
				if (other == null || other == client)
					continue;
				final AVIMTypedMessage copy = (AVIMTypedMessage) message.copy();
				AVIMClient.MAIN.post(new Runnable() {
					@Override
					public void run() {
						AVIMMessageManager.dispatch(copy, other.getConversation(conversationId), other);
					}
				});
			}
		}
		done(callback, null);
	}

	private void done(final AVIMConversationCallback callback, final AVIMException e) {
		AVIMClient.MAIN.post(new Runnable() {
			@Override
			public void run() {
				callback.done(e);
			}
		});
	}
}
