package cn.evledex.pns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.data.RxMessage;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.data.message.IMessage;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.util.MetaDateUtils;

/**
 * The app extends this receiver to get its push messages. It turns what the push service sends
 * (see PNSDataManager) into callbacks: an encrypted message (MESSAGE), a plain one (METHOD
 * transfer) or a whole message (METHOD push_type) becomes a PNSMessage, decrypted with the app's
 * pnskey; the device's auth reply (MESSAGE_ACTION) and a click (MESSAGE_CLICK) are passed on.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String method = intent.getStringExtra(PushAction.EXTRA_METHOD);
		if (PushAction.MESSAGE_ACTION.equals(action)) {
			OpMessage opMessage = intent.getParcelableExtra(PushAction.EXTRA_MESSAGE);
			if (opMessage != null) {
				onAuth(context, opMessage.opInfo, opMessage.commandId);
			}
		} else if (PushAction.MESSAGE_CLICK.equals(action)) {
			onMessageClicked(context, intent.getStringExtra(PushAction.EXTRA_MSG_ID));
		} else if (PushAction.MESSAGE_RECEIVED.equals(action)
				|| (PushAction.PNS_METHOD.equals(action) && PushAction.EXTRA_MESSAGE_TRANSFER.equals(method))) {
			PNSMessageCtxProtocol message = new PNSMessageCtxProtocol();
			message.setContentEncrypted(PushAction.MESSAGE_RECEIVED.equals(action));
			message.setCtx(intent.getByteArrayExtra(PushAction.EXTRA_MESSAGE));
			message.setTopic(intent.getStringExtra(PushAction.EXTRA_TOPIC));
			message.setUid(intent.getStringExtra(PushAction.EXTRA_UID));
			message.setReserved(intent.getStringExtra(PushAction.EXTRA_RESERVED));
			deliver(context, message);
		} else if (PushAction.PNS_METHOD.equals(action) && PushAction.EXTRA_PUSH_TYPE.equals(method)) {
			deliver(context, (PNSMessageCtxProtocol) intent.getSerializableExtra(PushAction.EXTRA_MESSAGE));
		}
	}

	private void deliver(Context context, PNSMessageCtxProtocol message) {
		RxMessage rxMessage = new RxMessage().convertToMessage(message)
				.decodeMessage(MetaDateUtils.getPNSKey(context));
		if (IMessage.MessageType.valueOf(message.getPushMode()) == IMessage.MessageType.COMPLEX) {
			onComplexMessage(context, rxMessage);
		} else {
			onMessageReceived(context, rxMessage);
		}
	}

	public abstract void onMessageReceived(Context context, PNSMessage message);

	public abstract void onMessageClicked(Context context, String msgId);

	public abstract void onAuth(Context context, String cid, int command);

	public abstract void onComplexMessage(Context context, PNSMessage message);
}
