// Stand-in for the Reformer BLE door SDK's discovered device (its 9-byte id in mac).
package cn.com.reformer.rfBleService;

public class BleDevContext {
	public byte[] mac;

	public BleDevContext(byte[] mac) {
		this.mac = mac;
	}
}
