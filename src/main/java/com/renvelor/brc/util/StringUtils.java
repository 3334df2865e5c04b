/*
 * Helpers for blank-string checks, Base64 conversion of bitmaps and file contents, and turning a
 * file or media Uri into a filesystem path; every method is static and independent of the others.
 */
package com.renvelor.brc.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 判断字符串是否为 null 或空白
	 */
	public static boolean isEmpty(String input) {
		// Trims first, so a whitespace-only string such as "  " counts as empty.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 图片转为 base64（JPEG）
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most JPEG detail.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP yields a single line with no inserted newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// BitmapFactory returns null when the decoded bytes are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 文件内容转为 base64，读取失败返回 null
	 */
	public static String fileToBase64(String path) {
		FileInputStream in = null;
		try {
			File file = new File(path);
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the file in chunks of up to 8192 bytes until read returns -1 at end of file.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Uri 转为文件路径（file: 或媒体库 content:）
	 */
	public static String decodeUriAsFilePath(Context context, Uri uri) {
		if (uri == null)
			return null;
		// A file Uri already carries its path.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			// Other Uris are looked up in the DATA column; path stays null when the query gives no
			// row or fails.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}
}
