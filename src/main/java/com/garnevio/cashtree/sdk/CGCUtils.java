/*
 * Gathers device identifiers for the referral request and encrypts strings with AES through
 * AES256Cipher. One getter returns the device's Google account names and the other the telephony
 * device id. Each getter caches its first non-empty result in a static field. sendReferrerCode
 * calls both getters and sends their encode256 outputs.
 */
package com.garnevio.cashtree.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Utility method for Cashtree Game Center
 */
public class CGCUtils {

    /**
     * Caches that last for the life of the process. An empty value means nothing has been found
     * yet, so the lookup runs again on every call until it returns something non-empty.
     */
    private static String gpIdList = "";
    private static String imei = "";

    /**
     * Returns null when encryption throws, since the exception is only printed. Putting null into
     * an org.json object removes the key, so that field is left out of the request body.
     */
    public static String encode256 (String text){
        String encodedText = null;
        try {
            encodedText = AES256Cipher.AES_Encode(text, "AES256_KEY_PLACEHOLDER_32_BYTES!");
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return encodedText;
    }

    /**
     * Returns a Luhn-style check digit for a 14-character string. It returns -1 for any other
     * length, or when a character is not a digit, because parseInt throws and the exception is
     * caught. Digits at even 1-based positions are doubled and written out as text, so a doubled 9
     * adds "18", which counts as 1+8. Example: "49015420323751" gives a digit sum of 52.
     */
    private static int getCheckSumDigit(String imei_){
        int checkSumDigit = -1;

        try{
            if(imei_.length() == 14){
                // 다른 값을 넣고 테스트 하려면 imei_ 이 부분을 변경하세요~
                char[] digitList = new char[imei_.length()];
                imei_.getChars(0, imei_.length(), digitList, 0);

                String imeiTemp = "";
                for(int i=0; i<digitList.length; i++){
                    String digit = digitList[i] + "";
                    if((i+1) % 2 == 0){
                        digit = Integer.parseInt(digitList[i] + "") * 2 + "";
                    }
                    imeiTemp +=  digit;
                }

                char[] digitTempList = new char[imeiTemp.length()];
                imeiTemp.getChars(0, imeiTemp.length(), digitTempList, 0);

                int sum = 0;
                for(int i=0; i<imeiTemp.length(); i++){
                    sum += Integer.parseInt(digitTempList[i] + "");
                }

                int j = 0;
                // j ends as the smallest value from 0 to 9 that makes sum + j divisible by 10; for
                // a sum of 52 that is 8.
                while(((sum + j) % 10) != 0){
                    j++;
                }

                checkSumDigit = j;
            } // end if 14 digit

        } catch (Exception e){
            e.printStackTrace();
        }

        return checkSumDigit;
    }

    // 구글 계정 concat
    public static String getGooglePlayId(Context context) {

        // Returns the cached list once it is non-empty. An empty result, from no accounts or no
        // Google accounts, is looked up again on the next call.
        if(!TextUtils.isEmpty(gpIdList)){
            return gpIdList;
        }

        String gpid_ = "";

        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account.type.equals("com.google")) {
                    if (!TextUtils.isEmpty(account.name)) {
                        // The "^" goes only between names, so accounts a and b give "a^b".
                        if(!TextUtils.isEmpty(gpid_)) {
                            gpid_ += "^";
                        }
                        gpid_ += account.name;
                    }
                }
            }
            CLog.v("gpid : " + gpid_);
            gpIdList = gpid_;
        }

        return gpid_;
    }

    // IMEI: a 14-digit device id gets its check digit appended (every second digit doubled,
    // digits summed, then the digit that rounds the sum up to a multiple of 10); other ids are kept as they are.
    public static String getIMEI(Context context){

        if(!TextUtils.isEmpty(imei)){
            return imei;
        }

        String imei_ = "";
        // getDeviceId needs the phone-state permission. A SecurityException from it reaches the
        // caller, and sendReferrerCode catches it.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if(!TextUtils.isEmpty(deviceId)) {
            // A result of -1 means the id is not 14 digits, for example a 15-digit id, so it is
            // used as it stands.
            if (getCheckSumDigit(deviceId) == -1) {
                imei_ =  telephonyManager.getDeviceId();
            } else{
                imei_ =  telephonyManager.getDeviceId() + getCheckSumDigit(telephonyManager.getDeviceId());
            }
            // Only a non-empty id is cached.
            imei = imei_;
        }
        CLog.v("IMEI ( DeviceId ) : " + imei_);

        return imei_;
    }

}
