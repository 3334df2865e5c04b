/*
 * Assorted static helpers: date formatting, reading the cached resource list from AppContext,
 * WebView setup with a percent label, and null-or-empty checks.
 */
package com.renvelor.brc.util;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {

	public static String formatTime(long time) {
		return formatTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatTime(long time, String format) {
		// Builds a new formatter on each call, using the device's default locale and time zone, so
		// the same time can print differently on devices in other zones.
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * 首页保存的收费资源（HomePageFragment.saveResource）
	 */
	@SuppressWarnings("unchecked")
	public static List<Resource> getData() {
		// The cast checks only that the object is a List; element types are not checked until
		// items are read as Resource, and a null read returns null.
		return (List<Resource>) AppContext.getInstance().readObject("resource_file");
	}

	/**
	 * 网页设置，加载进度显示在 progress 中
	 */
	public static void initWebViewConfig(WebView webView, final TextView progress, Activity activity) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progress == null)
					return;
				// At 100 the label is hidden; below that it shows the value, e.g. 42 as "42%".
				if (newProgress >= 100) {
					progress.setVisibility(View.GONE);
				} else {
					progress.setVisibility(View.VISIBLE);
					progress.setText(newProgress + "%");
				}
			}
		});
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isEmpty(List<?> list) {
		// Treats null and an empty list alike.
		return list == null || list.isEmpty();
	}
}
