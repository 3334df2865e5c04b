/*
 * Recursively measures file and directory sizes, and empties directories while keeping the
 * directory itself.
 */
package com.renvelor.brc.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileOperator {

	/**
	 * 文件或目录的大小（MB）
	 */
	public static double getSize(File file) {
		// Bytes are divided twice by 1024, e.g. 1572864 bytes give 1.5.
		return getBytes(file) / 1024.0 / 1024.0;
	}

	/**
	 * A null or missing path counts as 0 bytes; a directory that cannot be listed also adds
	 * nothing.
	 */
	private static long getBytes(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getBytes(f);
			}
		}
		return size;
	}

	public static void deleteFilesByDirectory(String path) {
		if (path != null)
			deleteFilesByDirectory(new File(path));
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void deleteFilesByDirectory(File directory) {
		// A null path or a plain file is ignored; only directories are emptied.
		if (directory == null || !directory.isDirectory())
			return;
		File[] files = directory.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteFilesByDirectory(f);
			// Subdirectories are emptied first, because File.delete removes only empty
			// directories; failed deletes are ignored.
			f.delete();
		}
	}
}
