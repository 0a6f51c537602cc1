package cn.evledex.common.util;

/**
 * Checks a mail password against the account's rules. validate returns 0 when it passes, else
 * the first rule it breaks:
 * 1 empty; 2 not 6-30 characters; 3 a symbol other than _~@#$^; 4 one run of consecutive
 * characters, such as "123456" or "fedcba"; 5 one character more than three times in a row;
 * 6 the same as the account; 7 digits only and shorter than 8.
 */
public class PasswordValidator {

    public static int validate(String password, String account) {
        if (password == null || password.length() == 0) {
            return 1;
        }
        if (password.length() < 6 || password.length() > 30) {
            return 2;
        }
        if (!password.matches("[A-Za-z0-9_~@#$^]+")) {
            return 3;
        }
        if (isSequence(password, 1) || isSequence(password, -1)) {
            return 4;
        }
        if (password.matches(".*(.)\\1{3}.*")) {
            return 5;
        }
        if (password.equalsIgnoreCase(account)) {
            return 6;
        }
        if (password.matches("[0-9]+") && password.length() < 8) {
            return 7;
        }
        return 0;
    }

    private static boolean isSequence(String text, int step) {
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i) - text.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }
}
