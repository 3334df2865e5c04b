// Stand-in for the Reformer WiFi key SDK's open-result callback.
package cn.com.reformer.wifikey;

public interface OnCompletedListener {
	/** result: 0 ok, otherwise failed */
	void OnCompleted(int result);
}
