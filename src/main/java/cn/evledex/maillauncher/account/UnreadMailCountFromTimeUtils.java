package cn.evledex.maillauncher.account;

import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.SharedPreferencesUtils;

/**
 * The time from which new mail is counted: the last time mail was seen arriving.
 */
public class UnreadMailCountFromTimeUtils {

    public static void saveQueryTime(long time) {
        SharedPreferencesUtils.setValueInPrivateMode("unread_query_time", time, Constant.CONFIG_ACCOUNT2);
    }
}
