/*
 * Small helpers shared by the community screens. They split comma-joined image URL lists, debounce
 * clicks, load avatars, show popups, convert dp to px and give the voice directory. They also
 * build and split chat account ids of the form uid_uname.
 */
package com.belsalin.community.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belsalin.community.BrcApplication;
import com.vallevel.life.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 社区通用工具
 */
public class Utils {

	/** 多张图片地址之间的分隔符 */
	public static final String URL_SEPARATOR = ",";
	/** 聊天账号 = uid + "_" + 用户名 */
	public static final String AVOS_ID_SEPARATOR = "_";

	/**
	 * Shared by every caller, so a click on one button within 500 ms of a click on another also
	 * counts as fast.
	 */
	private static long lastClickTime;

	public static <K, V> HashMap<K, V> emptyHashMap() {
		return new HashMap<K, V>();
	}

	public static <T> List<T> emptyArrayList() {
		return new ArrayList<T>();
	}

	/**
	 * Null or empty input gives a zero-length array; split drops trailing empty strings, so "a,b,"
	 * gives two entries.
	 */
	public static String[] getUrls(String urls) {
		if (TextUtils.isEmpty(urls)) {
			return new String[0];
		}
		return urls.split(URL_SEPARATOR);
	}

	private static String getUrl(String urls, int index) {
		String[] array = getUrls(urls);
		// An out-of-range index yields null; for example, getThirdUrl("a,b") is null.
		return array.length > index ? array[index] : null;
	}

	public static String getFirstUrl(String urls) {
		return getUrl(urls, 0);
	}

	public static String getSecendUrl(String urls) {
		return getUrl(urls, 1);
	}

	public static String getThirdUrl(String urls) {
		return getUrl(urls, 2);
	}

	/** 500 毫秒内的第二次点击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		// elapsedRealtime keeps counting in sleep and ignores wall-clock changes, so the gap is
		// not thrown off by clock adjustments.
		boolean fast = time - lastClickTime < 500;
		// Updated on every call, so in a rapid run of taps each tap after the first reports fast.
		lastClickTime = time;
		return fast;
	}

	public static void setUserAvatar(ImageView imageView, String url) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_avatar);
		} else {
			PhotoLoadUtil.loadImageView(url, imageView, R.drawable.default_avatar);
		}
	}

	/** 在 anchor 处弹出 content, animStyle 为 null 时用默认动画 */
	public static PopupWindow showPopup(View content, Integer animStyle, View anchor, int gravity) {
		PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable is set together with outside-touchable so that taps outside
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		if (animStyle != null) {
			popupWindow.setAnimationStyle(animStyle);
		}
		// Both offsets are zero, so the popup is placed by gravity alone within the anchor's
		// window.
		popupWindow.showAtLocation(anchor, gravity, 0, 0);
		return popupWindow;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 语音文件目录, 以分隔符结尾 */
	public static String getVoiceDir() {
		File dir = new File(StorageUtil.getFileDir(), "voice");
		if (!dir.exists()) {
			// mkdirs also creates any missing parent directories.
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getAvosUserId() {
		// Reads the shared user info, so it must be set before this call.
		return getAvosUserId(BrcApplication.userInfo.getUid(), BrcApplication.userInfo.getUname());
	}

	public static String getAvosUserId(String uid, String uname) {
		return uid + AVOS_ID_SEPARATOR + uname;
	}

	public static String getUidFromAvosUserId(String avosUserId) {
		if (avosUserId == null) {
			return "";
		}
		int index = avosUserId.indexOf(AVOS_ID_SEPARATOR);
		// Splits at the first separator: "12_tom_lee" gives uid "12"; with no separator the whole
		// string is the uid.
		return index < 0 ? avosUserId : avosUserId.substring(0, index);
	}

	public static String getUnameFromAvosUserId(String avosUserId) {
		if (avosUserId == null) {
			return "";
		}
		int index = avosUserId.indexOf(AVOS_ID_SEPARATOR);
		// Takes everything after the first separator, so "12_tom_lee" gives "tom_lee"; with no
		// separator the name is empty.
		return index < 0 ? "" : avosUserId.substring(index + 1);
	}
}
