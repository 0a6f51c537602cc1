package cn.evledex.automail.push.message;

/** Offers the setup: type 1 as a dialog, 2 as a notice. */
public class ConfigMessage extends PushMessage {
    private int type;

    public ConfigMessage(String poolId, String msgType, String msg) {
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
