package cn.evledex.common.security;

import java.security.MessageDigest;

/**
 * One-way encodings: encode gives the value for a session cookie, the lower-case hex MD5 digest.
 */
public class EncryptUtil {

    public static String encode(String value) {
        return hexDigest("MD5", value);
    }

    /** The lower-case hex digest of the text's UTF-8 bytes by the named algorithm. */
    public static String hexDigest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
