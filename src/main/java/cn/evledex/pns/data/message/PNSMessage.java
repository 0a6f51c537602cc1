package cn.evledex.pns.data.message;

import android.os.Parcelable;

/**
 * A push message as the app's MessageReceiver gets it: the uid it was sent to, its topic and its
 * content, decrypted where it was sent encrypted.
 */
public abstract class PNSMessage implements Parcelable, IMessage {
	protected String uid;
	protected String topic;
	protected String content;
	protected byte remindMode;

	public PNSMessage() {
	}

	public String getUid() {
		return uid;
	}

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	public byte getRemindMode() {
		return remindMode;
	}
}
