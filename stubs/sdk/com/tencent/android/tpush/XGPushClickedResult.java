// Stand-in for the XG (Tencent) push SDK: a shown notification that the user tapped (action 0) or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final long actionType;
	private final String customContent;

	public XGPushClickedResult(long actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	/** The sender's JSON extras. */
	public String getCustomContent() {
		return customContent;
	}
}
