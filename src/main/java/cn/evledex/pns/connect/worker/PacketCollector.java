/*
 * Handles packets received from the push server one at a time, since processPacket is
 * synchronized. Every packet refreshes the stored heartbeat time, and then the command code
 * selects a handler. A pushed message yields a returned acknowledgement packet and goes to
 * NoticeHandler unless its id was seen before. Auth and device responses trigger broadcasts, and
 * unknown commands are released.
 */
package cn.evledex.pns.connect.worker;

import android.content.Context;

import cn.evledex.pns.data.constant.Command;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.CappedSet;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.notice.NoticeHandler;
import cn.evledex.pns.protocol.BinaryProtocol;
import cn.evledex.pns.protocol.PNSConfirmReceiveProtocol;
import cn.evledex.pns.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.protocol.PNSOpenMessageRespProtocol;
import cn.evledex.pns.protocol.PNSUidBindDevceIdRespProtocol;
import cn.evledex.pns.protocol.PNSUidUnBindDevceIdRespProtocol;
import cn.evledex.pns.util.DeviceUtils;

public class PacketCollector {

	private Context mContext = null;

	private final String TAG = "PacketCollector";

	/**
	 * Ids of received push messages used to filter duplicates, built with the argument 10.
	 */
	private CappedSet receiveMsgIds = new CappedSet(10);

	public PacketCollector(Context context) {
		this.mContext = context;
	}

	private void onPushMessageResp(BinaryProtocol binaryProtocol) {

		PNSMessageCtxProtocol ctxProtocol = (PNSMessageCtxProtocol) binaryProtocol;
		String msgId = ctxProtocol.getMsgId();
		PNSLoger.d(TAG, "handle===msgId = " + msgId);
		// A repeated id is dropped here, although processPacket has already built its
		// acknowledgement.
		if (receiveMsgIds.contains(msgId)) {

			PNSLoger.w(TAG, "duplicate Message,msgId = " + msgId);

			return;
		} else {
			PNSLoger.d(TAG,"receiver MessageData ,put to cache");

			// The id is recorded before handling, so it counts as seen even if NoticeHandler then
			// fails.
			receiveMsgIds.put(msgId);

			NoticeHandler.handleMessage(mContext, ctxProtocol);
		}
	}

	private void onDeviceMessage(BinaryProtocol binaryProtocol) {


		// The heartbeat broadcast goes first, then an operation message carrying this device's cid
		// and the response command.
		BroadcastSender.sendHeartBeatBroadcast(mContext);

		OpMessage opMessage = new OpMessage(DeviceUtils.getCid(mContext),
				binaryProtocol.getCmd());
		BroadcastSender.sendMessageOperation(mContext, opMessage);
	}

	private void onOpenMessage(BinaryProtocol binaryProtocol) {
		PNSOpenMessageRespProtocol protocol = (PNSOpenMessageRespProtocol) binaryProtocol;
		if (protocol.getResult() == 1) {
		}
	}

	private void onAuthMessageResp(BinaryProtocol binaryProtocol) {
		PNSLoger.d("PNS_SDK", "Logining PNS Succeed......");

		BroadcastSender.sendHeartBeatBroadcast(mContext);
	}

	private void onUidBindDevceIdMessage(BinaryProtocol protocol) {
		PNSUidBindDevceIdRespProtocol respProtocol = (PNSUidBindDevceIdRespProtocol) protocol;
		if (respProtocol.getResult() == 1) {
			PNSLoger.d("PNS_SDK", "bind success");
		}
	}

	private void onUidUnBindDevceIdMessage(BinaryProtocol protocol) {
		PNSUidUnBindDevceIdRespProtocol respProtocol = (PNSUidUnBindDevceIdRespProtocol) protocol;

		if (respProtocol.getResult() == 1) {
			PNSLoger.d("PNS_SDK", "unbind success");
		}
	}

	public synchronized BinaryProtocol processPacket(
			BinaryProtocol binaryProtocol) {
		BinaryProtocol resprotocol = null;

		int processCode = binaryProtocol.getCmd();

		// Every received packet counts as liveness, and sendHeartBeat measures its timeout from
		// this time.
		PushHelper.PstSharedPreferences.putHeatTime(mContext, System.currentTimeMillis());

		PNSLoger.d(TAG, "processcode:" + processCode);

		switch (processCode) {
		case Command.CMD_PUSH_MESSSAGE: {
			// acknowledge the pushed message before handling it
			PNSMessageCtxProtocol ctxProtocol = (PNSMessageCtxProtocol) binaryProtocol;
			// The acknowledgement copies msgId and appId and is returned even for a duplicate, so
			// every delivery, repeated or not, is answered.
			PNSConfirmReceiveProtocol ack = new PNSConfirmReceiveProtocol();
			ack.msgId = ctxProtocol.getMsgId();
			ack.appId = ctxProtocol.getAppId();
			resprotocol = ack;
			onPushMessageResp(binaryProtocol);
			break;
		}
		case Command.CMD_HEARTBEAT_MESSSAGE_RESP:
			PNSLoger.d("PNS_SDK", "Heart rate response...");
			break;
		case Command.CMD_AUTH_MESSSAGE_RESP:
			onAuthMessageResp(binaryProtocol);
			break;
		case Command.CMD_DEVICE_MESSSAGE_RESP:
			PNSLoger.d(TAG, "Terminal login authentication response");

			onDeviceMessage(binaryProtocol);
			break;
		default:
			PNSLoger.e(TAG, "Undefined message category..");
			// Unknown commands free the packet and return null; known commands other than a push
			// also return null.
			binaryProtocol.release();
			break;
		}
		return resprotocol;
	}
}
