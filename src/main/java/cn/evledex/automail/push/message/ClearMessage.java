package cn.evledex.automail.push.message;

/** Clears local state: type 1 the fetched account, 2 the user's "不再提醒". */
public class ClearMessage extends PushMessage {
    private int type;

    public ClearMessage(String poolId, String msgType, String msg) {
        super(poolId, msgType, msg);
    }

    @Override
    public void process(String content) {
        type = parse(content).optInt("type");
    }

    public int getType() {
        return type;
    }
}
