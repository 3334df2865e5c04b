// Stand-in for the Reformer BLE door SDK's open-result callback.
package cn.com.reformer.rfBleService;

public interface OnCompletedListener {
	/** result: 0 ok, 1 password error, 2 bluetooth break, 3 timeout */
	void OnCompleted(byte[] data, int result);
}
