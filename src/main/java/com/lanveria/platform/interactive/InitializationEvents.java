/*
 * Gathers device, package and storage details and publishes them as named settings through
 * AppActivity's sys_ and dict_ accessors. setAppResourceStorePath reads the image, audio and
 * update directory strings back from those settings. It keeps each non-empty one with a trailing
 * separator, so callers such as the image loader can use it directly as a directory prefix.
 * initLuaConfig writes log and clear-on-install flags, then fills the android_app_info dictionary
 * with version, path, locale, telephony, gcm_id, uuid and referrer values. The path getters return
 * their initial empty strings until setAppResourceStorePath has run on the shared instance.
 */
package com.lanveria.platform.interactive;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.lanveria.CommonController;
import com.lanveria.made.AppActivity;
import com.lanveria.utils.GetGapleUUID;
import com.lanveria.utils.TelephonyController;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializationEvents {
    private static InitializationEvents mEvent;

    /**
     * Creates the shared instance on the first call; the stored paths live on that instance.
     */
    public static InitializationEvents getInstance() {
        if (mEvent == null) {
            mEvent = new InitializationEvents();
        }
        return mEvent;
    }

    /**
     * Public, so separate instances can be made, but paths set on them are not seen through
     * getInstance.
     */
    public InitializationEvents() {
    }

    /**
     * Directory prefixes, each empty or ending in File.separator; VolleyController.loadImage
     * passes mImagePath to SdUtil.saveBitmap together with the file name.
     */
    private String mImagePath = "";
    private String mAudioPath = "";
    private String mUpdatePath = "";

    public String getmImagePath() {
        return mImagePath;
    }

    public String getmAudioPath() {
        return mAudioPath;
    }

    public String getmUpdatePath() {
        return mUpdatePath;
    }

    /**
     * @Description:设置lua中远程资源的存储路径
     */
    public void setAppResourceStorePath() {
        /* 设置图片的存储路径 */
        mImagePath = AppActivity.mActivity
                .sys_get_string("storage_images");
        // A null or empty value is stored unchanged; a non-empty one such as "images" gains a
        // trailing separator and becomes "images/".
        if (mImagePath != null && mImagePath.length() > 0) {
            mImagePath = mImagePath + File.separator;
        }

        /* 设置音频的存储路径 */
        mAudioPath = AppActivity.mActivity
                .sys_get_string("storage_audio");
        if (mAudioPath != null && mAudioPath.length() > 0) {
            mAudioPath = mAudioPath + File.separator;
        }

        /* 设置更新资源的存储路径 */
        mUpdatePath = AppActivity.mActivity
                .sys_get_string("storage_update");
        if (mUpdatePath != null && mUpdatePath.length() > 0) {
            mUpdatePath = mUpdatePath + File.separator;
        }
    }

    /**
     * @Description:存储所有的核心参数
     */
    public static void initLuaConfig() {
        // Static, unlike the path setter: it uses no instance state, only AppActivity.mActivity,
        // which must already be set.
        String packages = AppActivity.mActivity.getPackageName();
        PackageManager pm = AppActivity.mActivity.getApplication()
                .getPackageManager();
        try {
            // pi类里面放了很多关于APK包的详细信息
            PackageInfo pi = pm.getPackageInfo(packages, 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(packages, 0);
            int versionCode = pi.versionCode;
            String versionName = pi.versionName;
            String apkPath = appInfo.sourceDir;
            // Built by appending /lib to the app's data directory.
            String libPath = AppActivity.mActivity.getApplicationInfo().dataDir
                    + "/lib";
            String file_packages = AppActivity.mActivity.getApplication()
                    .getFilesDir().toString();
            String sd_card_path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // Language and country come from the default locale at the time of the call, e.g. "en"
            // and "US".
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            String device_id = null;
            String cache = null;
            String rootPath = null;
            String imsi = null;
            String iccid = null, imei = null, phoneNumber = null, netType = null, macId = null, networkOperator = null;
            // Locals start as null and are each assigned below, so a null reaches the dictionary
            // only if the source returns one.
            cache = AppActivity.mActivity.getCacheDir().getAbsolutePath();
            String androidId = Settings.Secure.getString(
                    AppActivity.mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // rootPath is a hidden directory on external storage named after the package, i.e. the
            // storage root plus "/." plus the package name.
            rootPath = Environment.getExternalStorageDirectory().getPath()
                    + "/." + AppActivity.mActivity.getPackageName();
            // The telephony values are passed on as returned, with no null or empty check before
            // they are stored.
            device_id = TelephonyController.getInstance().getDeviceId();
            imsi = TelephonyController.getInstance().getImsi();
            imei = TelephonyController.getInstance().getImei();
            iccid = TelephonyController.getInstance().getIccid();
            phoneNumber = TelephonyController.getInstance().getPhoneNumber();
            netType = TelephonyController.getInstance().getNetworkType();
            macId = TelephonyController.getInstance().getMacAddress();
            networkOperator = TelephonyController.getInstance().getNetworkType();
            // Logging is switched on twice: in the "log" dictionary under "socket", and as the
            // global "log" setting.
            AppActivity.mActivity.dict_set_int("log", "socket", 1);
            AppActivity.mActivity.sys_set_int("log", 1);
            // These clear-on-install flags are set to 1 on every call, not only on a fresh
            // install.
            AppActivity.mActivity.sys_set_int(
                    "clear_cache_update_when_app_install", 1);
            AppActivity.mActivity.sys_set_int(
                    "clear_storage_scripts_when_app_install", 1);
            AppActivity.mActivity.sys_set_int(
                    "clear_storage_audio_when_app_install", 1);
            AppActivity.mActivity.sys_set_int(
                    "clear_storage_fonts_when_app_install", 1);
            AppActivity.mActivity.sys_set_int(
                    "clear_storage_xml_when_app_install", 1);
            AppActivity.mActivity.sys_set_int(
                    "clear_storage_temp_when_app_instal", 1);
            // Every value from here on goes into the android_app_info dictionary: version_code as
            // an int and the rest as strings, under the keys shown.
            AppActivity.mActivity.dict_set_int("android_app_info",
                    "version_code", versionCode);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "version_name", versionName);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "packages", packages);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "apk_path", apkPath);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "lib_path", libPath);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "files_path", file_packages);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "sd_path", sd_card_path);
            AppActivity.mActivity
                    .dict_set_string("android_app_info", "lang", lang);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "country", country);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "device_id", device_id);
            AppActivity.mActivity
                    .dict_set_string("android_app_info", "cache", cache);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "rootPath", rootPath);
            AppActivity.mActivity.dict_set_string("android_app_info", "imsi",
                    imsi);
            AppActivity.mActivity.dict_set_string("android_app_info", "imei",
                    imei);
            AppActivity.mActivity.dict_set_string("android_app_info", "iccid",
                    iccid);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "phoneNumber", phoneNumber);

            AppActivity.mActivity.dict_set_string("android_app_info",
                    "androidId", androidId);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "phoneModel", Build.MODEL);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "osVersion", Build.VERSION.RELEASE);
            AppActivity.mActivity.dict_set_string("android_app_info", "netType",
                    netType);
            AppActivity.mActivity.dict_set_string("android_app_info", "macId",
                    macId);
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "networkOperator", networkOperator);

            // The gapleUUID value comes straight from GetGapleUUID and is stored without any
            // check.
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "gapleUUID", GetGapleUUID.getUUID());

            // 获取 gcm_id 字符串并存入 android_app_info
            SharedPreferences settings = AppActivity.mActivity
                    .getSharedPreferences(packages + "_gcm_config", 0);
            String gcm_id = "";
            if (settings != null) {
                gcm_id = settings.getString("gcm_id", "");
            }
            AppActivity.mActivity.dict_set_string("android_app_info",
                    "gcm_id", gcm_id);

            // The backup data must be a JSON object with a uuid key. getString throws when the key
            // is missing, which skips the uuid and referrer settings below; an empty uuid is
            // replaced by getUUIDAndSetBackup.
            String strUuid = CommonController.getInstance()
                    .getCommonInterface().getBackupData();
            JSONObject jsonObject = new JSONObject(strUuid);
            String uuid = jsonObject.getString("uuid");
            if (uuid == null || uuid.equals("")) {
                uuid = CommonController.getInstance()
                        .getCommonInterface().getUUIDAndSetBackup();
            }
            AppActivity.mActivity.dict_set_string("android_app_info", "uuid",
                    uuid);
            // 获取googleplay 推广 referrer
            SharedPreferences sPreferences = AppActivity.mActivity
                    .getSharedPreferences("lobby-google-campaign",
                            Activity.MODE_PRIVATE);
            // The stored referrer is published only while the campaign preferences are not marked
            // invalidated; otherwise, or when the preferences object is null, an empty string is
            // stored, so the key is set in every branch.
            if (sPreferences != null) {
                boolean invalidated = sPreferences.getBoolean("invalidated",
                        false);
                if (!invalidated) {
                    String referrer = sPreferences.getString("referrer", "");
                    AppActivity.mActivity.dict_set_string("android_app_info",
                            "referrer", referrer);
                } else {
                    AppActivity.mActivity.dict_set_string("android_app_info",
                            "referrer", "");
                }
            } else {
                AppActivity.mActivity.dict_set_string("android_app_info",
                        "referrer", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
