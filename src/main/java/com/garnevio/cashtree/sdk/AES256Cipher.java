/*
 * One static call turns a string into Base64 ciphertext, and no state is kept between calls, so
 * each call builds its own Cipher.
 */
package com.garnevio.cashtree.sdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding: the 32-byte key is the secret, its first 16 bytes
 * the IV; the result is Base64 text.
 */
public class AES256Cipher {

    /**
     * The same text and key give the same output on every call, because the IV is taken from the
     * key. Every checked failure is thrown to the caller instead of being caught.
     */
    public static String AES_Encode(String text, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Key length counts UTF-8 bytes, not characters, so a key with multibyte characters
        // reaches 32 bytes in fewer characters.
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // IvParameterSpec throws IllegalArgumentException when the key has fewer than 16 bytes.
        // init rejects a key whose byte length AES does not accept.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(keyBytes, 0, 16));
        // NO_WRAP keeps the Base64 on one line. For example, a 5-byte text pads to one 16-byte
        // block, which gives 24 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
