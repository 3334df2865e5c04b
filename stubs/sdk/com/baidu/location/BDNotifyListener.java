// Stand-in for the Baidu location SDK: the base of a near-a-place notice listener (no notices are sent here).
package com.baidu.location;

public class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
