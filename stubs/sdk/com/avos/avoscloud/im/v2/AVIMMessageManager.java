// Stand-in for the LeanCloud IM AVIMMessageManager: the in-process message and event handlers.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {

	private static final List<Object[]> HANDLERS = new ArrayList<Object[]>();
	private static AVIMConversationEventHandler eventHandler;

	public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> type,
			AVIMTypedMessageHandler<?> handler) {
		HANDLERS.add(new Object[] { type, handler });
	}

	public static synchronized void unregisterMessageHandler(Class<? extends AVIMMessage> type,
			AVIMTypedMessageHandler<?> handler) {
		for (int i = HANDLERS.size() - 1; i >= 0; i--)
			if (HANDLERS.get(i)[0] == type && HANDLERS.get(i)[1] == handler)
				HANDLERS.remove(i);
	}

	public static synchronized void setConversationEventHandler(AVIMConversationEventHandler handler) {
		eventHandler = handler;
	}

	static synchronized AVIMConversationEventHandler getConversationEventHandler() {
		return eventHandler;
	}

	/** 把消息交给类型相符的每个处理器 */
	@SuppressWarnings("unchecked")
	static void dispatch(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
		List<Object[]> handlers;
		synchronized (AVIMMessageManager.class) {
			handlers = new ArrayList<Object[]>(HANDLERS);
		}
		for (Object[] h : handlers)
			if (((Class<?>) h[0]).isInstance(message))
				((AVIMTypedMessageHandler<AVIMTypedMessage>) h[1]).onMessage(message, conversation, client);
	}
}
