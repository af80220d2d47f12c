/*
 * Holds a partner id and secret and derives two MD5-based strings from them. The token is fixed at
 * construction, while the session value is rebuilt on every getSession call. Both embed the
 * current time in milliseconds and ten hex characters taken from an MD5 digest of the secret
 * combined with that time.
 */
package com.garnevio.cashtree.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Credential {

    String partnerId;
    String partnerSecret;

    String token;

    /**
     * The token has the form partnerId-millis-hash, where hash is characters 4 to 13 of the
     * lowercase MD5 hex of secret + "^" + millis, for example "p1-<millis>-<ten hex chars>".
     */
    public Credential(String partnerId, String partnerSecret) {
        this.partnerId = partnerId;
        this.partnerSecret = partnerSecret;

        String timestamp = String.valueOf(System.currentTimeMillis());

        StringBuilder tokenBuffer = new StringBuilder();
        tokenBuffer.append(partnerId);
        tokenBuffer.append("-");
        tokenBuffer.append(timestamp);
        tokenBuffer.append("-");
        tokenBuffer.append(md5(partnerSecret+"^"+timestamp).substring(4, 14));
        token = tokenBuffer.toString();
    }

    /**
     * Produces 32 lowercase hex characters. Adding 0x100 before formatting and then dropping the
     * leading "1" keeps leading zeros, so byte 0x0A becomes "10a" and then "0a".
     */
    private String md5(String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * The format is <millis>-<ten hex chars>. Each call uses a new timestamp, so Track and
     * sendReferrerCode send a different s value almost every time.
     */
    public String getSession() {

        String timestamp = String.valueOf(System.currentTimeMillis());

        StringBuilder sessionBuffer = new StringBuilder();
        sessionBuffer.append(timestamp);
        sessionBuffer.append("-");
        sessionBuffer.append(md5(partnerSecret+"SESSION_SALT_PLACEHOLDER"+timestamp).substring(4, 14));
        return sessionBuffer.toString();
    }

    public String getToken() {
        return token;
    }
}
