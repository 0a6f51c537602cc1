package cn.evledex.automail.store;

import android.content.Context;

import cn.evledex.automail.utils.PreferenceHelper;

/**
 * What the SDK keeps of the user: the SIM's IMSI and phone number, the mailbox account it fetched
 * (account, password and the server's key for them), and the message pull state.
 */
public class AccountStore {
    private static final AccountStore INSTANCE = new AccountStore();

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    private PreferenceHelper prefs() {
        return PreferenceHelper.getInstance();
    }

    public String getImsi(Context context) {
        return prefs().getString(context, "KEY_LOCAL_IMSI");
    }

    public void saveImsi(Context context, String imsi) {
        prefs().putString(context, "KEY_LOCAL_IMSI", imsi);
    }

    public String getMobile(Context context) {
        return prefs().getString(context, "KEY_MOBILE");
    }

    public void saveMobile(Context context, String mobile) {
        prefs().putString(context, "KEY_MOBILE", mobile);
    }

    /** The mailbox account to set up; "" for none. */
    public String getAccount(Context context) {
        return prefs().getString(context, "KEY_ACCOUNT");
    }

    /** Keeps the fetched account; all "" clears it. */
    public void saveLoginInfo(Context context, String account, String password, String pwdKey) {
        prefs().putString(context, "KEY_ACCOUNT", account);
        prefs().putString(context, "KEY_PASSWORD", password);
        prefs().putString(context, "KEY_PWD_KEY", pwdKey);
    }

    /** The key that the password fetch sealed with the server's public key; the server seals the password with it. */
    public String getSessionKey(Context context) {
        return prefs().getString(context, "KEY_SESSION_KEY");
    }

    public void saveSessionKey(Context context, String key) {
        prefs().putString(context, "KEY_SESSION_KEY", key);
    }

    public long getLastPullTime(Context context) {
        return prefs().getLong(context, "KEY_LAST_PULL_TIME");
    }

    public void setLastPullTime(Context context, long time) {
        prefs().putLong(context, "KEY_LAST_PULL_TIME", time);
    }

    /** Pull every so many calls of MsgController.pullMessages; 1 until the server sets it. */
    public int getPullRate(Context context) {
        int rate = prefs().getInt(context, "KEY_PULL_RATE");
        return rate > 0 ? rate : 1;
    }

    public void setPullRate(Context context, int rate) {
        prefs().putInt(context, "KEY_PULL_RATE", rate);
    }

    /** The poolId of the last message pulled; "0" before any. */
    public String getLastMsgId(Context context) {
        String id = prefs().getString(context, "KEY_LAST_MSG_ID");
        return id.isEmpty() ? "0" : id;
    }

    public void setLastMsgId(Context context, String id) {
        prefs().putString(context, "KEY_LAST_MSG_ID", id);
    }

    /** The user's "不再提醒" (remind me no more) for the setup notices. */
    public boolean isNoRemind(Context context) {
        return prefs().getBoolean(context, "KEY_NO_REMIND");
    }

    public void setNoRemind(Context context, boolean noRemind) {
        prefs().putBoolean(context, "KEY_NO_REMIND", noRemind);
    }
}
