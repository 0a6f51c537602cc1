package cn.evledex.automail.push.interfaces;

/** Lets the host app take a pulled message itself. */
public interface MsgCallback {
    /** @return true when the host handled the message, so that the SDK leaves it */
    boolean onHandleMessage(String title, String content);
}
