/*
 * Static helpers shared across screens: login checks based on the saved "token", network and Wi-Fi
 * checks, screen metrics, keyboard hiding, cache clearing, package info and Baidu location
 * options. openUrl routes a link either to the mall tab of MainTabActivity or to the EmptyWebView
 * page. Helpers that start activities add FLAG_ACTIVITY_NEW_TASK when given a non-Activity
 * context.
 */
package com.renvelor.brc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.ui.category.EmptyWebView;
import com.vallevel.life.R;

import java.io.File;

/**
 * 应用工具类
 */
public class AppUtils {

	/**
	 * 是否已登录（有 token）
	 */
	public static boolean isLogin(Context context) {
		// Being logged in means only that a non-empty "token" is stored in SpUtil; the token is
		// not checked against the server.
		return !StringUtils.isEmpty(new SpUtil(context).getStringValue("token"));
	}

	/**
	 * 检查是否登录，未登录时打开登录界面
	 */
	public static boolean checkLogin(Context context) {
		if (isLogin(context))
			return true;
		Intent intent = new Intent(context, LoginActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
		// such as the application.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return false;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 网络不可用时提示，返回网络是否可用
	 */
	public static boolean networkFilter(Context context) {
		boolean net = checkNet(context);
		if (!net)
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		return net;
	}

	public static boolean isConnectedByWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only when the active network is connected and is Wi-Fi; mobile data gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 屏幕宽度（像素） */
	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int dip2px(Context context, int dip) {
		return DesityUtils.dip2px(context, dip);
	}

	public static void hideSoftInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 清除缓存：应用缓存目录及图片缓存目录
	 */
	public static void clearLocalCache(Context context) {
		// Clears the contents of the app cache directory and two directories on external storage;
		// the directories themselves remain, because FileOperator keeps the root.
		FileOperator.deleteFilesByDirectory(context.getCacheDir());
		FileOperator.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory(), "BrcAQuery"));
		FileOperator.deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory(), "brc/Cache"));
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// On lookup failure an empty PackageInfo comes back, with versionName null and
			// versionCode 0; InitUtil.getVersionCode turns the null name into "".
			return new PackageInfo();
		}
	}

	/**
	 * 百度定位参数
	 */
	public static LocationClientOption getLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Enables GPS and asks for coordinates in Baidu's bd09ll system.
		option.setCoorType("bd09ll");
		return option;
	}

	/**
	 * 打开链接：urlType "1" 为商城页面，在商城标签页中打开；其它在网页界面中打开
	 * 
	 * @param isFromHome 商城页面是否来自首页
	 */
	public static void openUrl(Context context, String title, String url, String urlType, boolean isFromHome) {
		// A null or empty URL does nothing, without a message.
		if (StringUtils.isEmpty(url))
			return;
		Intent intent;
		if ("1".equals(urlType)) {
			intent = new Intent(context, MainTabActivity.class);
			intent.putExtra("firstShow", 2);
			intent.putExtra("isFromHome", isFromHome);
			intent.putExtra("url", url);
			// CLEAR_TOP brings an existing MainTabActivity to the front and removes the screens
			// above it, instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(context, EmptyWebView.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
		}
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
