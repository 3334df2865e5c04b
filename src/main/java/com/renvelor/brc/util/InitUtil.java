/*
 * Supplies startup and identity values: the version name, saved token and user id, a device id,
 * the manifest channel and the push token. It also says whether this is the first run after
 * install or upgrade, and gives the database and panorama XML paths. createPhotoXml writes a
 * panorama XML template to the app files directory.
 */
package com.renvelor.brc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renvelor.brc.AppContext;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 初始化相关的信息
 */
public class InitUtil {

	private static final String DB_NAME = "brcCommunity.db";
	/**
	 * File name used by both getXmlPath and createPhotoXml, so both point to the same file in
	 * getFilesDir().
	 */
	private static final String PHOTO_XML = "krpano.xml";

	/**
	 * 版本名称，如 "2.4"，可按浮点数比较
	 */
	public static String getVersionCode(Context context) {
		String name = AppUtils.getPackageInfo(context).versionName;
		// Never returns null, because a failed package lookup gives a null versionName that
		// becomes "".
		return name == null ? "" : name;
	}

	/**
	 * 当前版本名称
	 */
	public static String getVersion() {
		return getVersionCode(AppContext.getInstance());
	}

	public static String getTokenString(Context context) {
		return new SpUtil(context).getStringValue("token");
	}

	public static String getUserId(Context context) {
		return new SpUtil(context).getStringValue("userId");
	}

	/**
	 * 设备号，取不到时用 ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a missing phone permission or a null TelephonyManager,
			// is swallowed and the ANDROID_ID fallback is used.
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (StringUtils.isEmpty(imei))
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty string is returned when neither source yields a value.
		return imei == null ? "" : imei;
	}

	/**
	 * 渠道，取自 manifest 的 UMENG_CHANNEL
	 */
	public static String getChannel() {
		Context context = AppContext.getInstance();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The metadata value is passed through String.valueOf, so a number in the manifest is
			// returned as text; anything missing or failing gives "".
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null)
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 推送客户端 id（信鸽 token）
	 */
	public static String getClientId() {
		// Reads "xgToken" from the private "XGToken" preferences file and returns "" when it has
		// not been stored.
		return AppContext.getInstance().getSharedPreferences("XGToken", Context.MODE_PRIVATE)
				.getString("xgToken", "");
	}

	/**
	 * 安装或升级后第一次运行（保存的 apk_version 与当前 versionCode 不同）
	 */
	public static boolean needUpdateDb(Context context) {
		String saved = new SpUtil(context).getStringValue("apk_version");
		// Compares the stored "apk_version" with the current versionCode as text, so the result is
		// true whenever they differ, including when nothing has been saved.
		return !String.valueOf(AppUtils.getPackageInfo(context).versionCode).equals(saved);
	}

	/**
	 * 数据库目录
	 */
	public static String getDbFolderPath(Context context) {
		// The parent folder of the database file path, whether or not the database file exists
		// yet.
		return context.getDatabasePath(DB_NAME).getParent();
	}

	/**
	 * 全景图配置文件路径
	 */
	public static String getXmlPath(Context context) {
		return new File(context.getFilesDir(), PHOTO_XML).getAbsolutePath();
	}

	/**
	 * 写入全景图配置文件模板，PhotoActivity 再按图片地址更新
	 */
	public static void createPhotoXml(Context context) {
		// Every image face starts with an empty url attribute, ready to be filled in later.
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?>\n"
				+ "<krpano><scene><image>"
				+ "<left url=\"\"/><front url=\"\"/><right url=\"\"/>"
				+ "<back url=\"\"/><up url=\"\"/><down url=\"\"/>"
				+ "</image></scene></krpano>\n";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getXmlPath(context));
			// Bytes are written in gb2312 to match the encoding named in the XML declaration; any
			// failure is only logged.
			out.write(xml.getBytes("gb2312"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally so the file handle is released even when the write
			// fails.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
