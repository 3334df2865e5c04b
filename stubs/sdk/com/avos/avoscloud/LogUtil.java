// Stand-in for the LeanCloud SDK's LogUtil: writes to the Android log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {

	public static class log {
		public static void e(String msg) {
			Log.e("LogUtil", String.valueOf(msg));
		}
	}
}
