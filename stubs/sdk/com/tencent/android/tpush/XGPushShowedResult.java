// Stand-in for the XG (Tencent) push SDK: a pushed notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
	private final String customContent;

	public XGPushShowedResult(String customContent) {
		this.customContent = customContent;
	}

	/** The sender's JSON extras. */
	public String getCustomContent() {
		return customContent;
	}
}
