package cn.evledex.maillauncher.utils;

/**
 * Text checks.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True when the text holds a character other than letters, digits and _~@#$^. */
    public static boolean ifContainSpecialWord(String text) {
        return text != null && !text.matches("[A-Za-z0-9_~@#$^]*");
    }
}
