package com.prirara.application.lazytask.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.prirara.application.lazytask.widget.MyLoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Cache folders on external storage and file helpers.
 */
public class FileUtils {
	/** 语音缓存文件夹 */
	public static final String SOUND_CACHE = Environment
			.getExternalStorageDirectory() + "/lazytask/sound/";
	/** 缓存文件夹 */
	public static final String CACHE_FILE_DIR = Environment
			.getExternalStorageDirectory() + "/lazytask/cache/";

	private static FileUtils mInstance;

	/**
	 * Created on the first call; synchronized so two first calls cannot make two instances.
	 */
	public static synchronized FileUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FileUtils();
		}
		return mInstance;
	}

	/**
	 * The image cache folder, CACHE_FILE_DIR + "image/", created when missing.
	 */
	public File getImageCacheDir() {
		File dir = new File(CACHE_FILE_DIR + "image/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Size of a file, or of everything inside a folder, as text such as "0B", "12.5KB" or "3.2MB".
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(getSize(new File(filePath)));
	}

	/**
	 * Sums sizes recursively. A missing path gives 0, and a folder whose listing fails counts as
	 * 0.
	 */
	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/**
	 * Units step by 1024, with at most one decimal: 1023 gives "1023B", 3072 gives "3KB", 12800
	 * gives "12.5KB".
	 */
	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Deletes a folder and everything in it, showing the dialog meanwhile.
	 */
	public static void deleteDirectory(String path, MyLoadingDialog dialog) {
		// The deletion runs on the calling thread, between show and dismiss.
		dialog.show();
		delete(new File(path));
		dialog.dismiss();
	}

	/**
	 * Children go first because File.delete fails on a folder that is not empty. A plain file has
	 * no listing and is just deleted.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100), creating the folder if needed.
	 */
	public static void writeImage(Bitmap bitmap, String destPath, int quality) {
		File file = new File(destPath);
		// destPath must have a parent folder, or getParentFile returns null and this throws.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
