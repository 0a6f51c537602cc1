package cn.evledex.automail.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The IMSI of the SIM in the phone. */
public class ImsiReader {
    private final Context context;

    private ImsiReader(Context context) {
        this.context = context;
    }

    public static ImsiReader getInstance(Context context) {
        return new ImsiReader(context);
    }

    /**
     * Null without a SIM; throws SecurityException without READ_PHONE_STATE.
     */
    public String getImsi() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getSubscriberId();
    }
}
