/*
 * Starts the system camera or image picker for a result, then turns the returned uri into a file
 * path or a decoded Bitmap. The caller matches the request code in onActivityResult. For the
 * camera it must keep the returned File, since the picture is written there rather than returned
 * in the intent.
 */
package com.belsalin.community.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * 调用系统相机(请求码 4097)和相册(请求码 4098)
 */
public class SysPhotoUtils {

	public static final int REQUEST_CODE_CAMERA = 4097;
	public static final int REQUEST_CODE_LOCAL = 4098;

	/** 拍照存到返回的文件 */
	public static File selectPicFromCamera(Activity activity) {
		// Named by current millis, so each shot gets a new file in the image directory.
		File file = new File(StorageUtil.getImageDir(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		return file;
	}

	public static void selectPicFromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	public static String getFilePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			// When the resolver gives no cursor, the method falls back to the uri's own path.
			return uri.getPath();
		}
		try {
			if (cursor.moveToFirst()) {
				// Returns null when the query finds no row.
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				// Decodes the whole image without sampling; any exception, including an unreadable
				// uri, yields null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
