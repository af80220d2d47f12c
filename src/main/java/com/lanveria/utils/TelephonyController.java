/*
 * A lazily created singleton that reads SIM, device and network details from the platform
 * telephony, Wi-Fi and connectivity services. It reaches them through the static
 * AppActivity.mActivity in the constructor, getNetworkOperator, getAndroidID, getMacAddress and
 * getNetworkType, so that activity must be set before getInstance or any of those calls. The
 * TelephonyManager is fetched once in the constructor and the ConnectivityManager on the first
 * getNetworkType call, while getNetworkOperator and getMacAddress fetch their own services on each
 * call.
 */
package com.lanveria.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

public class TelephonyController {

	private TelephonyManager telephonyManager;


	private ConnectivityManager connectivityManager;


	public TelephonyController() {

		Application context = AppActivity.mActivity.getApplication();

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本单例
	 * 
	 */
	private static TelephonyController mTelephonyController = null;

	/**
	 * 
	 * <p>
	 * Description：获取本单例
	 * </p>
	 * 
	 * @return TelephonyController
	 */
	public static TelephonyController getInstance() {
		// Built on the first call and then shared, so the TelephonyManager captured in the
		// constructor is reused by every later caller.
		if (mTelephonyController == null) {
			mTelephonyController = new TelephonyController();
		}
		return mTelephonyController;
	}

	// 中国移动
	private static final int TYPE_NETWORKOPERATOR_CHINA_MOBILE = 1;
	// 中国联通
	private static final int TYPE_NETWORKOPERATOR_CHINA_UNICOM = 2;
	// 中国电信
	private static final int TYPE_NETWORKOPERATOR_CHINA_TELECOM = 3;

	/**
	 * 
	 * <p>
	 * Description：得到运营商的类型
	 * </p>
	 * 
	 */
	public static int getNetworkOperator() {
		TelephonyManager telephonyManager = (TelephonyManager) AppActivity.mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The whole SIM operator string is compared against fixed code lists; a null or unlisted
		// code falls through to -1.
		String imsiKey = telephonyManager.getSimOperator();
		if (imsiKey != null) {
			// 中国移动
			if (imsiKey.equals("46000") || imsiKey.equals("46002")
					|| imsiKey.equals("46007")) {
				return TYPE_NETWORKOPERATOR_CHINA_MOBILE;
			}
			// 中国联通
			if (imsiKey.equals("46001") || imsiKey.equals("46006")) {
				return TYPE_NETWORKOPERATOR_CHINA_UNICOM;
			}
			// 中国电信
			if (imsiKey.equals("46003") || imsiKey.equals("46005")
					|| imsiKey.equals("46011") || imsiKey.equals("46020")) {
				return TYPE_NETWORKOPERATOR_CHINA_TELECOM;
			}
		}
		return -1;
	}

	/**
	 * 
	 * <p>
	 * Description：获得手机的AndroidID
	 * </p>
	 * 
	 * @return 手机的AndroidID
	 */
	public String getAndroidID() {
		// This value comes from secure settings rather than TelephonyManager, so it does not
		// depend on the telephonyManager field.
		return Settings.Secure.getString(
				AppActivity.mActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 
	 * <p>
	 * Description：获得手机的iccid
	 * </p>
	 * 
	 * @return iccid 在不能正常获得时返回为 ""
	 */
	public String getIccid() {
		// The platform value is passed through as is, so a null from it reaches the caller; among
		// these getters only getImei swaps null for an empty string.
		if (telephonyManager != null) {
			return telephonyManager.getSimSerialNumber();
		} else {
			return "";
		}
	}

	/**
	 * 
	 * <p>
	 * Description：获得手机的imei
	 * </p>
	 * 
	 * @return imei 在不能正常获得时返回为 ""
	 */
	public String getImei() {
		String imei = null;
		if (telephonyManager != null) {
			imei = telephonyManager.getDeviceId();
		}
		// Null is replaced by an empty string, both when there is no TelephonyManager and when it
		// reports no device ID.
		return (imei == null) ? "" : imei;
	}

	/**
	 * 
	 * <p>
	 * Description：获得手机的imsi
	 * </p>
	 * 
	 * @return imsi 在不能正常获得时返回为 ""
	 */
	public String getImsi() {
		if (telephonyManager != null) {
			return telephonyManager.getSubscriberId();
		}
		return "";
	}

	/**
	 * 
	 * <p>
	 * Description：获得手机的手机号码
	 * </p>
	 * 
	 * @return 手机号码 在不能正常获得时返回为 ""
	 */
	public String getPhoneNumber() {
		if (telephonyManager != null) {
			return telephonyManager.getLine1Number();
		}
		return "";
	}

	/**
	 * 
	 * <p>
	 * Description：获得手机的MacAddress
	 * </p>
	 * 
	 * @return MacAddress 在不能正常获得时返回为 ""
	 */
	public String getMacAddress() {
		// Uses the application context's Wi-Fi service on every call; without a connection info
		// object it returns an empty string.
		WifiManager wm = (WifiManager) AppActivity.mActivity.getApplication()
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		}
		return "";
	}

	/**
	 * 
	 * <p>
	 * Description：获得设备
	 * </p>
	 * 
	 * @return DeviceId 在不能正常获得时返回为 ""
	 */
	public String getDeviceId() {
		// Same source as getImei, but without its null-to-empty mapping.
		if (telephonyManager != null) {
			return telephonyManager.getDeviceId();

		}
		return "";
	}

	/**
	 * 
	 * <p>
	 * Description：获取当前网络类型
	 * </p>
	 * 
	 * @return WIFI, 2G(GPRS) ,2G(EDGE) , 2G(CDMA) ,2G(1xRTT) ,2G(IDEN) ,3G(HSDPA) ,3G(EVDO_0),
	 *         3G(EVDO_A) ,3G(WCDMA) ,3G(HSUPA) ,3G(HSPA) ,3G(EHRPD)
	 *         ,3G(HSPAP),3G(EVDO_B) ,4G(LTE)
	 */
	public String getNetworkType() {
		String result = "未知网络类型";
		// Fetched on first use and cached in the field for later calls.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) AppActivity.mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// An active Wi-Fi connection wins even if a mobile network is also up; otherwise the
		// mobile radio type is mapped to a label.
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			result = "WIFI";
		} else if (telephonyManager == null) {
			result = "未知网络类型";
		} else {
			// Types not listed, including NETWORK_TYPE_UNKNOWN, give the same unknown-type label
			// as the initial value.
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = "2G(GPRS)";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = "2G(EDGE)";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = "2G(CDMA)";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result = "2G(1xRTT)";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				result = "2G(IDEN)";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result = "3G(HSDPA)";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				result = "3G(EVDO_0)";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				result = "3G(EVDO_A)";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = "3G(WCDMA)";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result = "3G(HSUPA)";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				result = "3G(HSPA)";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = "3G(EVDO_B)";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = "3G(EHRPD)";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result = "3G(HSPAP)";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE: // API level 11 :
				result = "4G(LTE)";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				result = "未知网络类型";
				break;
			default:
				result = "未知网络类型";
				break;
			}
		}
		return result;
	}

}
