/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encode returns one unbroken run of Base64
 * bytes; decode passes the same flag.
 */
package cn.evledex.maillauncher.utils;

/**
 * Base64 without line breaks.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}
