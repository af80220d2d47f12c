/*
 * Static helpers that split a file name at its last dot, test a string for digits only, and copy a
 * file through a temporary sibling that is renamed onto the target once all bytes are written.
 */
package com.lanveria.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {

	/**
	 * 
	 * <p>
	 * Description：得到文件后缀名
	 * </p>
	 * 
	 * @param filename
	 * @return
	 */
	public static String getExtensionName(String filename) {
		// Returns the text after the last dot, e.g. "a.b.txt" gives "txt"; a name with no dot or
		// ending in a dot, such as "readme" or "a.", comes back unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * 
	 * <p>
	 * Description：得到不带后缀名的文件名称
	 * </p>
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileNameNoEx(String filename) {
		// Cuts at the last dot, e.g. "a.b.txt" gives "a.b" and "a." gives "a"; with no dot the
		// name is returned whole.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * 
	 * <p>
	 * Description：判断字符串是否是数字
	 * </p>
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNumeric(String s) {
		// The star allows zero digits, so an empty string counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(s);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * <p>
	 * Description：复制文件
	 * </p>
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @return 是否复制成功
	 */
	public static boolean copyFile(File sourceFile, File targetFile) {
		if (!sourceFile.exists())
			return false;
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
		boolean success = false;
		// Bytes go to the target path plus "_tmp" first, so an existing target is replaced only
		// after a complete copy.
		File tmpFile = new File(targetFile.getAbsolutePath() + "_tmp");
		InputStream inStream = null;
		FileOutputStream fos = null;
		try {
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			inStream = new FileInputStream(sourceFile); // 读入原文件
			fos = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Both streams are already closed here, before the old target is deleted and the temp file
		// renamed onto it; a failed rename makes the method return false.
		if (success) {
			if (targetFile.exists()) {
				targetFile.delete();
			}
			success = tmpFile.renameTo(targetFile);
		}
		return success;
	}

}
