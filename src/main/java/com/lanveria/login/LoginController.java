/*
 * Chooses a login path by type, and keeps one guest identity in step across several stores: app
 * SharedPreferences, a backup file and a hidden root file on external storage, and account files
 * of the package named by SUSUN_PACKAGE_NAME. The identity is a JSON object that holds a dash-free
 * UUID. initGuestAccountBackup is the entry point: when the backup is missing, it reads the stores
 * in a fixed priority and recreates the missing copies from the first store that has data, or
 * makes a new UUID. setRootData and setBackupData only create files that do not yet exist.
 * initLoginController must run before writeUserPreference, which reads the paths it sets.
 */
package com.lanveria.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanveria.facebook.Facebook;
import com.lanveria.made.AppActivity;
import com.lanveria.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关逻辑控制器
 *
 */
public class LoginController {

    private static LoginController mLoginController;
    /**
     * Type codes accepted by login(int).
     */
    public final static int LOGIN_TYPE_LOCAL = 1;
    public final static int LOGIN_TYPE_FB = 2;

    public static LoginController getInstance() {
        if (mLoginController == null) {
            mLoginController = new LoginController();
        }
        return mLoginController;
    }

    /**
     * SharePreferences  key的名称
     */
    private static final String GUEST_ACCOUNT_KEY = "GUEST_ACCOUNT_KEY";
    /**
     * SharePreferences 文件名称
     */
    private static final String GUEST_ACCOUNT_PREF = "GUEST_ACCOUNT_PREF";
    /**
     * 备份路径
     */
    private static final String BACK_UP_PATH = "/.IDLA/";
    /**
     * 备份文件名
     */
    private static final String BACK_UP_NAME = ".guest.lua";
    /**
     * 游客账号数据
     */
    private static final String ROOT_DATA_PATH = "/.IDLA.account";
    /**
     * 游客账号文件名
     */
    private static final String FILE_GUEST_ACCOUNT = "guest_accounts.dat";
    /**
     * 游客账号存放文件名，最原始名称
     */
    private static final String FILE_ACCOUNTS = "accounts.dat";
    /**
     * 游客账号路径
     */
    public static String PATH_ENGINE_FILE_ACCOUNTS = "";
    /**
     * These and PATH_ENGINE_FILE_ACCOUNTS stay empty until initLoginController derives them from
     * the package name.
     */
    public static String PATH_DATA_FILE_ACCOUNTS = "";
    public static String PATH_ROOT_FILE_ACCOUNTS = "";
    public static String PATH_INTERNEL_FILE_ACCOUNTS = "";

    /**
     * 卡牌数据账号文件夹和文件名
     */
    private static final String SUSUN_DATA_NAME = "capsasusun_accounts.dat";

    /**
     * 更新文件路径
     */
    public static String PATH_UPDATE_LUA = "";

    /**
     * 卡牌假的uuid串
     */
    private static final String SUSUN_FAKE_UUID = "xxxxxxxxxxxxxxxx";
    private static final String SUSUN_PACKAGE_NAME = "com.lanveria.capsasusun";

    /**
     * 根据登录类型调起对应的登录
     */
    public void login(int type) {
        // Any other type is ignored, with no callback or error.
        switch (type) {
            case LOGIN_TYPE_LOCAL:
                LocalLogin.getInstance().login();
                break;
            case LOGIN_TYPE_FB:
                Facebook.getInstance().loginFb();
                break;
            default:
                break;
        }
    }

    /**
     * 在lua线程中生成新的uuid并写入dict
     */
    public void getUUID() {
        // dict_set_string returns -1 unless it runs on the GL view's thread, so the write is
        // queued there. The 36-character UUID text loses its four dashes, leaving 32 hex digits.
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                String uuidString = UUID.randomUUID().toString().replace("-", "");
                AppActivity.mActivity.dict_set_string("android_app_info", "uuid", uuidString);
            }
        });
    }

    /**
     * 写入首选项--获取游客账号--&gt;获取备份数据--&gt;获取原始数据--&gt; 获取卡牌数据--&gt;创建新账号
     */
    public void initGuestAccountBackup() {

        // Recovery runs only when the backup folder or the backup file is missing. With both
        // present, nothing is read or written.
        File backupFile = new File(Environment.getExternalStorageDirectory() + BACK_UP_PATH);
        File backupPathFile = new File(Environment.getExternalStorageDirectory() + BACK_UP_PATH + BACK_UP_NAME);
        //判断备份文件是否存在 
        if (!backupFile.exists() || !backupPathFile.exists()) {//备份数据不存在
            /** 1获取首选项里的游客账号数据  */
            String regString = getPreferenceData();
            // An empty result means the key was never stored or was stored blank. The root file is
            // then tried before the other package's file.
            if (regString.equals("")) {
                /** 2获取游客账号文件里的数据  */
                String rootDataString = getRootData();
                /** 3获取卡牌文件里的数据  */
                String susunDatString = getSusunData();
                // When both files hold data, the root file wins and the other package's data is
                // ignored.
                if (rootDataString.equals("") && susunDatString.equals("")) {
                    // 获取uuid，并写入本地
                    getUUIDAndSetBackup();
                } else if (!rootDataString.equals("")) {// 游客账号文件有数据(采用该文件数据)

                    // 备份游客账号文件的数据
                    setBackupData(rootDataString);
                    //写入首选项
                    setPreferenceData(rootDataString);
                } else if (!susunDatString.equals("")) {// 卡牌文件有数据，如果有
                    // 备份游客账号文件的数据
                    setBackupData(susunDatString);
                    //将发现的卡牌账号重新写入到游客账号文件里面
                    setRootData(susunDatString);
                    //写入首选项
                    setPreferenceData(susunDatString);
                }
            } else {// 首选项有数据，备份数据被删除了
                // setBackupData and setRootData each skip a file that already exists, so only the
                // missing copies are rebuilt from the preference value.
                setBackupData(regString);
                //将首选项数据重新写入到游客账号文件里面
                setRootData(regString);
            }
        }
    }

    /**
     * 新建uuid，并写入备份路径，首选项路径，游客账号文件路径
     */
    public String getUUIDAndSetBackup() {
        try {
            // Stored value shape: {"uuid":"<32 hex digits>"}. The same string goes to the backup,
            // the preferences and the root file, while only the bare UUID is returned.
            String uuidString = UUID.randomUUID().toString().replace("-", "");
            JSONObject data = new JSONObject();
            data.put("uuid", uuidString);
            String s = data.toString();
            // 本地备份新建的账号
            setBackupData(s);
            // 写入首选项
            setPreferenceData(s);
            // 写入本地路径
            setRootData(s);
            return uuidString;
        } catch (JSONException e) {
            // The stores are written only after the object is built, so on this path nothing was
            // written and the caller gets an empty string.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取首选项下的游客数据
     */
    private String getPreferenceData() {
        // A missing key reads as an empty string, which callers treat as no data.
        SharedPreferences regSp = AppActivity.mActivity.getSharedPreferences(GUEST_ACCOUNT_PREF, Context.MODE_PRIVATE);
        return regSp.getString(GUEST_ACCOUNT_KEY, "");
    }

    /**
     * 写入首选项 的游客数据
     *
     * @param s
     */
    private void setPreferenceData(String s) {
        SharedPreferences regSp = AppActivity.mActivity.getSharedPreferences(GUEST_ACCOUNT_PREF, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is saved before the caller moves on to the
        // file stores.
        regSp.edit().putString(GUEST_ACCOUNT_KEY, s).commit();
    }

    /**
     * 获取本地账号数据内容
     *
     * @return
     */
    private String getRootData() {
        File rootDataFile = new File(Environment.getExternalStorageDirectory() + ROOT_DATA_PATH);
        String rootDataString = "";
        // A missing path, or a path that is a folder, gives an empty string.
        if (rootDataFile.exists() && rootDataFile.isFile()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(rootDataFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = "";
                // Only the last line survives the loop. A one-line file returns that line, and an
                // empty file returns an empty string.
                while ((line = reader.readLine()) != null) {
                    rootDataString = line;
                }
                inputStream.close();
            } catch (IOException e) {
                // After a read error the result holds whatever line was read last before the
                // failure, possibly still empty.
                e.printStackTrace();
            }
        }
        return rootDataString;
    }

    /**
     * 写入存储的游客账号数据
     *
     * @param s
     */
    private void setRootData(String s) {
        File rootFile = new File(Environment.getExternalStorageDirectory() + ROOT_DATA_PATH);
        FileOutputStream fileOutputStream = null;
        try {
            // An existing file is left as it is, so the first value ever written stays in place.
            if (!rootFile.exists()) {
                if (rootFile.createNewFile()) {

                    fileOutputStream = new FileOutputStream(rootFile);
                    fileOutputStream.write(s.getBytes());
                    fileOutputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting after a failed write removes a partial file, letting a later call, which
            // only writes missing files, try again.
            rootFile.delete();
        }
    }

    /**
     * 获取卡牌游客数据内容
     *
     * @return
     */
    private String getSusunData() {
        // 优先使用老包的数据

        String gameAccountPath = Environment.getExternalStorageDirectory() + File.separator + "." + "com.lanveria.capsasusun" + File.separator + "dict" + File.separator + "accounts.dat";
        String gameAccountPath2 = Environment.getExternalStorageDirectory() + File.separator + "Android/data/" + "com.lanveria.capsasusun" + File.separator + "dict" + File.separator + "accounts.dat";

        String gameAccountPath3 = Environment.getExternalStorageDirectory() + File.separator + "." + "capsasusun_accounts.dat";

        // Paths are tried in order: hidden package folder, the package's Android/data folder, then
        // a hidden file in the storage root. The third is picked without an exists check; the
        // check below covers it.
        File susunFile = new File(gameAccountPath);
        if (!susunFile.exists()) {
            susunFile = new File(gameAccountPath2);
            if (!susunFile.exists()) {//使用根目录下的账号文件
                susunFile = new File(gameAccountPath3);
            }
        }

        String susunDatString = "";
        if (susunFile.exists() && susunFile.isFile()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(susunFile);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    susunDatString = line;
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without the key kGuestAccount in the last line, the method returns an empty string.
            if (susunDatString.contains("kGuestAccount")) {
                // Cutting the text at the key keeps the brace searches below from matching braces
                // that come before it.
                String guestAccountString = susunDatString.substring(susunDatString.indexOf("kGuestAccount"));
                // 截取到kGuestAccount之后的第二个"}"为止
                int guestAccountEnd = guestAccountString.indexOf("}", guestAccountString.indexOf("}", 1) + 1);
                // without a "{" before that second "}" there is no guest record to read
                if (guestAccountString.indexOf("{") < 0 || guestAccountString.indexOf("{") > guestAccountEnd) {
                    return "";
                }
                // Example: for kGuestAccount={"a":{"b":1},"uuid":"u1"} the first brace found
                // follows 1, and the second ends the text. The cut is {"a":{"b":1},"uuid":"u1"},
                // so one nested object inside the record stays whole.
                String guestRecord = guestAccountString.substring(guestAccountString.indexOf("{"), guestAccountEnd + 1);

                try {
                    JSONObject guestJson = new JSONObject(guestRecord);
                    // getString throws when uuid is absent; the catch then leads to the empty
                    // return. Only uuid is carried into a new object, the same shape
                    // getUUIDAndSetBackup writes.
                    String susunUuid = guestJson.getString("uuid");
                    //解析成json，方便以后使用
                    JSONObject jo = new JSONObject();
                    jo.put("uuid", susunUuid);
                    return jo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return "";
    }

    /**
     * 备份游客信息
     *
     * @param s
     */
    private void setBackupData(String s) {
        File backFile = new File(Environment.getExternalStorageDirectory() + BACK_UP_PATH);
        File backFileChild = new File(Environment.getExternalStorageDirectory() + BACK_UP_PATH + BACK_UP_NAME);

        FileOutputStream fileOutputStream = null;
        try {
            // mkdir makes only the last path level, which is enough here because the parent is the
            // external storage root.
            if (!backFile.exists()) {
                backFile.mkdir();
            }
            // An existing backup file is never overwritten.
            if (!backFileChild.exists()) {
                if (backFileChild.createNewFile()) {
                    fileOutputStream = new FileOutputStream(backFileChild);
                    fileOutputStream.write(s.getBytes());
                    fileOutputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The file is deleted before its folder, because File.delete fails on a folder that
            // still has content.
            backFileChild.delete();
            backFile.delete();
        }


    }

    /**
     * 获取备份后的游客账号内容
     *
     * @return
     */
    public String getBackupData() {
        File backFile = new File(Environment.getExternalStorageDirectory() + BACK_UP_PATH);
        File backFileChild = new File(Environment.getExternalStorageDirectory() + BACK_UP_PATH + BACK_UP_NAME);

        String backupString = "";
        // The folder and the file must both exist, and the path must be a regular file. Like the
        // other readers, only the last line is returned.
        if (backFile.exists() && backFileChild.exists() && backFileChild.isFile()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(backFileChild);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    backupString = line;
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return backupString;
    }

    /**
     * 初始化Engine游客账户文件路径
     */
    public void initLoginController() {
        String packageName = AppActivity.mActivity.getPackageName();
        // Drops the first two dot-separated parts, so a.b.c.d becomes c.d. With fewer than two
        // dots, the second indexOf gives -1 and substring(0) keeps the whole name.
        String newPackageName = packageName.substring(packageName.indexOf(".", packageName.indexOf(".") + 1) + 1);
        PATH_ENGINE_FILE_ACCOUNTS = Environment.getExternalStorageDirectory() + File.separator + "." + packageName + File.separator + "dict" + File.separator + FILE_ACCOUNTS;
        PATH_DATA_FILE_ACCOUNTS = Environment.getExternalStorageDirectory()
                + File.separator + "Android/data/" + packageName
                + File.separator + "dict" + File.separator
                + FILE_ACCOUNTS;
        PATH_ROOT_FILE_ACCOUNTS = Environment.getExternalStorageDirectory()
                + File.separator + "." +newPackageName+"_"+ FILE_ACCOUNTS;
        // getDir creates the private dict folder if needed, so this path lies in the app's
        // internal storage.
        PATH_INTERNEL_FILE_ACCOUNTS = AppActivity.mActivity.getDir("dict", Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + FILE_ACCOUNTS;
        // Ends with a separator so a file name can be appended directly.
        PATH_UPDATE_LUA = AppActivity.mActivity.getFilesDir() + File.separator + "update" + File.separator;
    }

    /**
     * 为卡牌游戏写文件数据 File.mkdir()为创建当前文件夹路径
     * File.mkdirs()为创建当前文件夹路径父文件夹以及当前文件夹路径
     * <p>
     * 写入卡牌只该执行一次，当guest_accounts.dat为真理该文件有写权限
     */
    public void setSusunData() {
        //如果是该应用，就不需要拷贝
        if (SUSUN_PACKAGE_NAME.equals(AppActivity.mActivity.getPackageName())) {
            return;
        }
        // The source is this package's guest_accounts.dat in its hidden dict folder. The target is
        // accounts.dat in the other package's hidden dict folder, the first path getSusunData
        // checks.
        String susunFilePath = Environment.getExternalStorageDirectory() + File.separator + "." + AppActivity.mActivity.getPackageName() + File.separator + "dict" + File.separator + FILE_GUEST_ACCOUNT;//源文件路径
        String susunFileRoot = Environment.getExternalStorageDirectory() + File.separator + "." + SUSUN_PACKAGE_NAME;//卡牌根目录
        String susunFileRootChild = Environment.getExternalStorageDirectory() + File.separator + "." + SUSUN_PACKAGE_NAME + File.separator + "dict";//卡牌子目录
        String susunFileRootChildChild = Environment.getExternalStorageDirectory() + File.separator + "." + SUSUN_PACKAGE_NAME + File.separator + "dict" + File.separator + FILE_ACCOUNTS;//卡牌子目录文件位置

        File susunFileFrom = new File(susunFilePath);//源文件
        File susunFileTo = new File(susunFileRootChildChild);//新建文件

        File susunFileRootChildPath = new File(susunFileRoot);//卡牌根目录
        File susunFileRootChildChildPath = new File(susunFileRootChild);//卡牌子目录

        // The parent folder is made before its dict child, since each mkdir creates one level
        // only.
        if (!susunFileRootChildPath.exists()) {
            susunFileRootChildPath.mkdir();
        }
        if (!susunFileRootChildChildPath.exists()) {
            susunFileRootChildChildPath.mkdir();
        }
        if (susunFileFrom.exists() && susunFileFrom.isFile()) {
            // The copy happens only when the source exists and the target does not, so repeated
            // calls leave an existing target alone.
            if (!susunFileTo.exists()) {
                FileUtil.copyFile(susunFileFrom, susunFileTo);
            }

        }
    }

    /**
     * 为游客账户使用，写文件数据
     */
    public void writeUserPreference() {
        // The engine file under the hidden package folder is the single source. It is copied to
        // the Android/data, root and internal paths, in that order.
        File engineAccountFile = new File(PATH_ENGINE_FILE_ACCOUNTS);
        File dataAccountFile = new File(PATH_DATA_FILE_ACCOUNTS);
        File rootAccountFile = new File(PATH_ROOT_FILE_ACCOUNTS);
        File internelAccountFile = new File(PATH_INTERNEL_FILE_ACCOUNTS);
        FileUtil.copyFile(engineAccountFile, dataAccountFile);
        FileUtil.copyFile(engineAccountFile, rootAccountFile);
        FileUtil.copyFile(engineAccountFile, internelAccountFile);
    }
}
