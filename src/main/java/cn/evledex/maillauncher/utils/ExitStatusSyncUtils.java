package cn.evledex.maillauncher.utils;

/**
 * Brings this device's login state in line with a login or logout made elsewhere.
 */
public class ExitStatusSyncUtils {

    public enum LOGIN_STATUS {
        LOGIN, LOGOUT
    }

    /** A logout of the account ends its session here too: no auto-login on the next start. */
    public static void syncExitStatus(String account, LOGIN_STATUS status) {
        MailLog.i("test", "syncExitStatus " + account + " " + status);
        if (status == LOGIN_STATUS.LOGOUT) {
            UserUtils.saveIsLogin(false);
            UserUtils.saveIsAutoLogin(false);
        }
    }
}
