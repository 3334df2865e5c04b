// Stand-in for the XG (Tencent) push SDK: a pushed message that shows no notification.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String customContent;

	public XGPushTextMessage(String customContent) {
		this.customContent = customContent;
	}

	/** The sender's JSON extras. */
	public String getCustomContent() {
		return customContent;
	}
}
