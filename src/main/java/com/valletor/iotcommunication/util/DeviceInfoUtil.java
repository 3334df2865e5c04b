/*
 * Static helpers that convert between raw bytes and text: dotted IPv4 strings, dash-separated
 * upper-case MAC strings, hex pairs and fixed-length names; byteToInt and byteToHex underlie the
 * IP and MAC formatters.
 */
package com.valletor.iotcommunication.util;

import java.util.StringTokenizer;

public class DeviceInfoUtil {

	/**
	 * Decodes len bytes from st with the platform default charset; any zero bytes stay in the
	 * string.
	 */
	public static String byteToNameStr(byte[] sData, int st, int len) {
		String name = "";
		byte[] data = new byte[len];
		System.arraycopy(sData, st, data, 0, data.length);

		try {
			name = new String(data);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return name;
	}

	/**
	 * A malformed or short address only prints the error and leaves the unparsed bytes at 0, so
	 * "10.0.x.1" gives 10, 0, 0, 0.
	 */
	public static byte[] getIpByteArrayFromString(String Ip) {
		byte[] ret = new byte[4];
		StringTokenizer st = new StringTokenizer(Ip, ".");
		try {
			ret[0] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
			ret[1] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
			ret[2] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
			ret[3] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ret;
	}

	/**
	 * Returns the unsigned value: -1 keeps its low 7 bits, 127, and adds 128, giving 255.
	 */
	public static int byteToInt(byte val) {
		int i = val;
		if (i < 0) {
			i = i & 0x7F;
			i = i + 128;
		}
		return i;
	}

	public static int getIpLastIpFromString(String Ip) {
		int ret = -1;
		byte[] r = new byte[4];
		StringTokenizer st = new StringTokenizer(Ip, ".");
		try {
			r[0] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
			r[1] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
			r[2] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
			r[3] = (byte) (Integer.parseInt(st.nextToken()) & 0xFF);
		} catch (Exception e) {
			return -1;
		}
		ret = byteToInt(r[3]);
		return ret;
	}

	public static String getIpFromByte(byte[] ip, int bais) {
		String str = byteToInt(ip[0 + bais]) + "." + byteToInt(ip[1 + bais]) + "." + byteToInt(ip[2 + bais]) + "." + byteToInt(ip[3 + bais]);
		return str;
	}

	public static int getTypeFromByte(byte[] data) {
		int ret = data[3] & 0xFF;
		return ret;
	}

	public static String byteToHex(byte val) {

		int v = byteToInt(val);
		String rStr = "";
		// Pads to two digits, e.g. 0x0A gives 0a.
		if (v < 16) {
			rStr = "0" + Integer.toHexString(v);
		} else {
			rStr = Integer.toHexString(v);
		}

		if (rStr.length() == 0) {
			rStr = "00";
		}
		return rStr;
	}

	public static String getMacFromByte(byte[] mac, int bais) {
		String res = byteToHex(mac[0 + bais]) + "-" + byteToHex(mac[1 + bais]) + "-" + byteToHex(mac[2 + bais]) + "-"
				+ byteToHex(mac[3 + bais]) + "-" + byteToHex(mac[4 + bais]) + "-" + byteToHex(mac[5 + bais]);
		res = res.toUpperCase();
		return res;
	}


	/**
	 * Accepts any 17-character form with hex pairs at offsets 0, 3, 6 and so on, ignoring the
	 * separators, so aa:bb:cc:dd:ee:ff gives AA-BB-CC-DD-EE-FF; returns an empty string for
	 * another length or a bad pair.
	 */
	public static String getMacFromString(String smac) {

		if (smac.length() == 17) {
			byte[] bmac = new byte[6];

			smac = smac.toUpperCase();
			for (int i = 0; i < 6; i++) {

				try {
					bmac[i] = (byte) Integer.parseInt(smac.substring(0 + i * 3,
							2 + i * 3), 16);
				} catch (Exception e) {

					return "";
				}
			}
			String res = byteToHex(bmac[0]) + "-" + byteToHex(bmac[1]) + "-"
					+ byteToHex(bmac[2]) + "-" + byteToHex(bmac[3]) + "-"
					+ byteToHex(bmac[4]) + "-" + byteToHex(bmac[5]);
			res = res.toUpperCase();
			return res;
		}
		return "";
	}

	/**
	 * Parses the same way as getMacFromString but returns the six bytes, or null for a bad length
	 * or pair.
	 */
	public static byte[] macToByte(String mac) {

		if (mac.length() == 17) {
			byte[] bmac = new byte[6];

			mac = mac.toUpperCase();
			for (int i = 0; i < 6; i++) {

				try {
					bmac[i] = (byte) Integer.parseInt(mac.substring(0 + i * 3,
							2 + i * 3), 16);
				} catch (Exception e) {
					return null;
				}
			}
			return bmac;
		}
		return null;
	}
}
