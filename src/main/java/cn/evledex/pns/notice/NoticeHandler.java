package cn.evledex.pns.notice;

import android.content.Context;

import cn.evledex.pns.data.message.IMessage;
import cn.evledex.pns.helper.PNSDataManager;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.protocol.PNSMessageCtxProtocol;

/**
 * Hands a pushed message to the app bound to its appId and uid: a complex message whole, any
 * other as its content (see MessageReceiver). A message for no bound app is dropped.
 */
public class NoticeHandler {
	private static final String TAG = "NoticeHandler";

	public static void handleMessage(Context context, PNSMessageCtxProtocol message) {
		if (!new PNSDataManager().isValidMessage(context, message.getAppId(), message.getUid())) {
			PNSLoger.w(TAG, "no app bound for message " + message.getMsgId());
			return;
		}
		if (IMessage.MessageType.valueOf(message.getPushMode()) == IMessage.MessageType.COMPLEX) {
			PNSDataManager.sendNotifyData(context, message);
		} else {
			PNSDataManager.sendPNSData(context, message);
		}
	}
}
