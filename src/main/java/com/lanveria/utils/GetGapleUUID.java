package com.lanveria.utils;

import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * The guest uuid the Gaple game keeps on this device, in "/.gaple_accounts.dat" on external
 * storage, as this game keeps its own in "/.capsasusun_accounts.dat"; "" when there is none.
 */
public class GetGapleUUID {

	public static String getUUID() {
		File file = new File(Environment.getExternalStorageDirectory(), ".gaple_accounts.dat");
		if (!file.isFile()) {
			return "";
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// Reads the whole file, with its length taken as an int.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked for, so this loops until the buffer is full.
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			// Bad JSON gives "", as does a missing "uuid" or any read error below.
			return new JSONObject(new String(data, "UTF-8").trim()).optString("uuid");
		} catch (Exception e) {
			return "";
		}
	}
}
