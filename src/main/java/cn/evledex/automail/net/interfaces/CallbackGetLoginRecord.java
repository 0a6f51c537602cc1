package cn.evledex.automail.net.interfaces;

public interface CallbackGetLoginRecord {
    /**
     * @param statusCode            the server's code: "210" when the record was made with another SIM
     * @param isMobileFormatIllegal the server found the phone number malformed ("201")
     */
    void onCallback(boolean requestSuccess, String statusCode, String statusDesc, boolean hasRecord,
                    boolean isMobileFormatIllegal);
}
