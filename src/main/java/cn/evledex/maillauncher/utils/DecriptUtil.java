package cn.evledex.maillauncher.utils;

import cn.evledex.common.security.EncryptUtil;

/**
 * Digests for the login form.
 */
public class DecriptUtil {

    /** The lower-case hex SHA-1 digest of the text's UTF-8 bytes. */
    public static String SHA1(String text) {
        return EncryptUtil.hexDigest("SHA-1", text);
    }
}
