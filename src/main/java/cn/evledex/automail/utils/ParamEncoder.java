package cn.evledex.automail.utils;

import android.util.Base64;

/**
 * Encodes the phone number and the IMSI in a request's url: URL-safe Base64 of the UTF-8 text,
 * unpadded, so that it needs no further escaping. Throws on null.
 */
public class ParamEncoder {
    public String encode(String text) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
