/*
 * Saves a bitmap as a PNG under a folder on external storage, but only while that storage is
 * mounted, and deletes single files by path.
 */
package com.lanveria.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdUtil {
	public static final String PNG_SUFFIX = ".png";

	/**
	 * 
	 * <p>
	 * Description：是否有写sd卡权限
	 * </p>
	 * 
	 * @return
	 */
	public static boolean isExternalStorageWriteable() {
		// Only checks that the state is MEDIA_MOUNTED; it does not look at app permissions.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * <p>
	 * Description：将bitmap以png的格式储存在sd卡
	 * </p>
	 * 
	 * @param folderPath
	 *            存在的文件夹路径
	 * @param fileName
	 *            存储图片的文件名
	 * @param bitmap
	 *            位图
	 * @return 是否储存成功
	 */
	public static boolean saveBitmap(String folderPath, String fileName,
			Bitmap bitmap) {
		FileOutputStream fileOutputStream = null;
		File file = null;
		if (folderPath == null || folderPath.length() == 0) {
			return false;
		} else if (fileName == null || fileName.length() == 0) {
			return false;
		} else if (bitmap == null) {
			return false;
		} else if (!isExternalStorageWriteable()) {
			return false;
		}
		if (bitmap.isRecycled()) {
			return false;
		}

		File dir = new File(folderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// No separator is added, so folderPath must end with one: "/sdcard/pics/" and "a" give
		// "/sdcard/pics/a.png".
		String targetPath = folderPath + fileName + PNG_SUFFIX;
		file = new File(targetPath);
		// An existing file of that name is deleted first, so the save replaces it.
		if (file.exists()) {
			file.delete();
		}
		try {
			fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			// An IOException while flushing or closing is a failure: the file may be cut short.
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Once the try is reached, the bitmap is recycled whether or not saving worked, so
				// the caller cannot use it afterwards.
				if (null != bitmap) {
					bitmap.recycle();
				}
				if (null != fileOutputStream) {
					fileOutputStream.close();
				}

			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * <p>
	 * Description：删除某一路径下的文件
	 * </p>
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false both when nothing exists at the path and when deletion fails.
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

}
