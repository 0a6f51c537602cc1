package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.LogInfoHandler;

/** Reports a step of the setup (logType); flag 1 marks the steps of the lottery campaign. */
public class LogInfoRequest extends BaseNetRequest {
    private int logType;
    private int flag;

    public LogInfoRequest(Context context, int logType, LogInfoHandler handler) {
        this(context, logType, 0, handler);
    }

    public LogInfoRequest(Context context, int logType, int flag, LogInfoHandler handler) {
        super(context, handler);
        this.logType = logType;
        this.flag = flag;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        urlBuilder.append("&logtype=").append(logType).append("&flag=").append(flag);
        buildUrl("UALogInfo");
    }
}
