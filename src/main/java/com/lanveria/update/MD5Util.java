package com.lanveria.update;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File checksums.
 */
public class MD5Util {

	/** Whether the file's MD5 is md5 (hex, any case); a missing file is not. */
	public static boolean verify(String filePath, String md5) {
		if (md5 == null) {
			return false;
		}
		try (InputStream in = new FileInputStream(filePath)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file; with a non-empty buffer it never returns 0.
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two lowercase hex digits per byte, 32 in all; a byte of 0x0f gives "0f".
				hex.append(String.format("%02x", b & 0xff));
			}
			// Surrounding spaces in the expected value are ignored.
			return hex.toString().equalsIgnoreCase(md5.trim());
		} catch (Exception e) {
			return false;
		}
	}
}
