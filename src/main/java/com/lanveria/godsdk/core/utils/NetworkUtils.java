package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and network facts sent with a payment order. A value the device does not give (no
 * SIM, no permission) is "".
 */
public class NetworkUtils {

	private interface Reader {
		String read(TelephonyManager tm);
	}

	/**
	 * A missing permission throws SecurityException, which is caught and turned into "".
	 */
	private static String telephony(Context c, Reader reader) {
		try {
			String value = reader.read((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context c) {
		return telephony(c, tm -> tm.getLine1Number());
	}

	public static String getImsi(Context c) {
		return telephony(c, tm -> tm.getSubscriberId());
	}

	public static String getMainCardICCID(Context c) {
		return telephony(c, tm -> tm.getSimSerialNumber());
	}

	public static String getIMEI(Context c) {
		return telephony(c, tm -> tm.getDeviceId());
	}

	/** The SIM's operator, MCC followed by MNC. */
	public static String getSimOperator(Context c) {
		// For example, "310260" is MCC 310 and MNC 260.
		return telephony(c, tm -> tm.getSimOperator());
	}

	public static String getMAC(Context c) {
		try {
			// The application context is used, so no activity is held by the WifiManager.
			WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Recent Android versions return a fixed placeholder here instead of the real address.
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** The first IPv4 address of this device that is not loopback, or null. */
	public static String getHostIp() {
		try {
			// If getNetworkInterfaces returns null, Collections.list throws, and the method
			// returns null.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// A 4-byte address is IPv4; an IPv6 address has 16.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		// The result is null here, unlike the "" the other methods return.
		return null;
	}

	/** "wifi", "mobile" or "" when there is no active network. */
	public static String getNetworkType(Context c) {
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return "";
			}
			// Any type other than Wi-Fi, such as ethernet, counts as "mobile".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "";
		}
	}
}
