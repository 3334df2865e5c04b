package com.renvelor.brc.util;

import android.content.Context;

/**
 * 本地数据清除
 */
public class DataCleanManager {

	/**
	 * 删除 AppContext.saveObject 保存在 files 目录下的文件
	 */
	public static boolean deleteFileByFileName(Context context, String fileName) {
		return context.deleteFile(fileName);
	}
}
