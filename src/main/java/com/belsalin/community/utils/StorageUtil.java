/*
 * Resolves the app's image, cache and file folders under the external storage root, creating them
 * on first use. Each getter first checks that storage is mounted and otherwise throws a
 * RuntimeException ("external storage not writable"). Callers must catch it or check
 * isExternalStorageWritable beforehand.
 */
package com.belsalin.community.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡相关的辅助类
 * 
 */
public class StorageUtil {
    private StorageUtil() {

	}

	/**
	 * 检查是否存在SDCard
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static File getImageDir() {
		if (!isExternalStorageWritable()) {
			throw new RuntimeException("外部存储不可写");
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Constants.file.DIR_IMAGE);
		if (!file.exists()) {
			// mkdirs also creates the community parent folder. Its boolean result is ignored, so
			// the returned File may not exist if creation fails.
			file.mkdirs();
		}
		return file;
	}
	public static File getCacheDir() {
		if (!isExternalStorageWritable()) {
			throw new RuntimeException("外部存储不可写");
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Constants.file.DIR_CACHE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	public static File getFileDir() {
		if (!isExternalStorageWritable()) {
			throw new RuntimeException("外部存储不可写");
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Constants.file.DIR_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
