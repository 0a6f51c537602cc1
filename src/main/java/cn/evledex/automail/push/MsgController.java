/*
 * Fetches pushed messages from the server, turns each JSON element into a typed message through
 * MsgFactory, and either hands it to a caller's callback or acts on it here. pullMessages
 * throttles fetches by a minimum gap and a call counter whose threshold comes from AccountStore,
 * and fetchMessages throttles only around a stored lottery join time. Both record the last numeric
 * poolId of a batch with AccountStore. fetchMessages also reads that stored id, so it skips
 * messages it has already seen. dispatchMessage branches on the concrete message class, and work
 * that touches the UI is routed to the main thread.
 */
package cn.evledex.automail.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.lottery.message.ActivityMessage;
import cn.evledex.automail.net.NetRequests;
import cn.evledex.automail.net.interfaces.CallbackGetMessage;
import cn.evledex.automail.push.message.ClearMessage;
import cn.evledex.automail.push.message.ConfigMessage;
import cn.evledex.automail.push.message.ControlMessage;
import cn.evledex.automail.push.message.PushMessage;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.utils.PreferenceHelper;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgController {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static MsgController instance;
	/**
	 * Counts pullMessages calls that get past the two-minute gap; static, so it is shared across
	 * calls for the whole process.
	 */
	private static int pullCount = 0;

	public static MsgController getInstance() {
		if (instance == null)
			instance = new MsgController();
		return instance;
	}

	/**
	 * 拉取消息，如果比较频繁，则规定一定间隔拉取；非频繁拉取则每次拉取。
	 *
	 * @param context  上下文
	 * @param callback 消息回调类
	 */
	public void pullMessages(final Context context,
			final MsgCallback callback) {
		// This method reads the last pull time but never writes it, so the gap check depends on
		// whatever else updates that value.
		long lastPullTime = AccountStore.getInstance().getLastPullTime(context); //获取最后一次拉取消息的时间
		long currentTime = Calendar.getInstance().getTimeInMillis(); //获取当前时间
		if(currentTime - lastPullTime < 2 * 60 * 1000){ //如果间隔小于2分钟，则直接返回
			return;
		}
		// The rate means every Nth call fetches. With a rate of 3, the count goes 1, 2, 3, and at
		// 3 it fetches and resets to 0. If the rate has dropped below the count, the else branch
		// restarts it at 1.
		int pullRate = AccountStore.getInstance().getPullRate(context); //获取频率
		if(pullCount < pullRate){ //小于频率
			pullCount++;
		}else{
			pullCount = 1; //等于频率时，规定拉取消息的消息重置
		}		

		AppLog.info("IReceiverGetMessage", "pullTimes = " + pullCount + "  pullRate = " + pullRate);
		// With a rate of 1 every call fetches, since 0 becomes 1 and matches. A rate of zero or
		// less is never matched, because the count is at least 1 here.
		if(pullCount == pullRate){ //等于频率时拉取消息
			pullCount = 0; //重置
			// The request is asynchronous, so pullMessages returns before any message is handled.
			// The callback owns all later processing.
			NetRequests
					.requestMessage(
							context,
							new CallbackGetMessage(){
								@Override
								public void onCallback(boolean isSuccess, 
                                                                       String reason, 
                                                                       String header, 
                                                                       JSONArray msg) {
									// A failed request, or an empty or null array, leaves the
									// stored last id untouched.
									if(isSuccess && msg != null && msg.length() > 0){
											AppLog.info("IReceiverGetMessage", "" + msg.length());
											String lastMessageId = "";
											for(int i = 0; i < msg.length(); ++i){
												JSONObject jsonObject = msg.optJSONObject(i); //获取消息的每个元素
												AppLog.info("IReceiverGetMessage", "jsonObject = " + jsonObject.toString());
												// Unlike fetchMessages, this path does not compare
												// the poolId with the stored last id, so messages
												// are dispatched even if they were seen before.
												PushMessage message = MsgFactory.getInstance().createMessage(jsonObject); //获取消息对象
												if(message != null){
													// After the loop this holds the poolId of the last
													// message that parsed with a numeric poolId, or is empty.
													if(toId(message.getPoolId()) >= 0){
														lastMessageId = message.getPoolId(); //获取消息对应的poolId
													}
													boolean isExternalHandler = false; //不是外部处理消息
													if(callback != null){
														isExternalHandler = callback.onHandleMessage(message.getTitle(), message.getContent()); //设置是不是外部处理消息
													}else{
														isExternalHandler = false; //如果callback为空，则由内部处理消息
													}
													// The callback returning true means the caller
													// consumed the message, so the internal dispatch is
													// skipped.
													if(!isExternalHandler){
														dispatchMessage(context, message); //内部处理消息
													}
												}
											}
											if(!TextUtils.isEmpty(lastMessageId)){	
												AccountStore.getInstance().setLastMsgId(context, lastMessageId); //将最后一条消息的id存入shared preference
											}
									}
								}

							});
		}
	}

	/**
	 * 拉取消息，参加抽奖后的一段时间内不再去拉取消息信息
	 *
	 * @param context  上下文
	 * @param callback 消息回调类
	 * @param isIntervalProcess 是否需要判断抽奖后的时间间隔
	 */
	public void fetchMessages(final Context context,
			final MsgCallback callback, boolean isIntervalProcess) {
		//isIntervalProcess 为true 表明可能在时间间隔内，需要判断是不是真的在时间间隔内
		if(isIntervalProcess){
			// The join time is stored under this preference key; calls within ten minutes of it
			// are dropped when isIntervalProcess is true.
			long joinTime = PreferenceHelper.getInstance().getLong(context, "KEY_LOTTERY_JOIN_TIME"); //抽奖时间
			long currentTime = Calendar.getInstance().getTimeInMillis(); //获取当前时间
			if(currentTime - joinTime < 10 * 60 * 1000){
				return ;
			}
		}
		
		// No counter or two-minute gap applies here, so every call that passes the lottery check
		// sends a request.
		NetRequests
				.requestMessage(
						context,
						new CallbackGetMessage(){
							@Override
							public void onCallback(boolean isSuccess, String reason, String header, JSONArray msg) {
								//处理另外一个获取消息信息的回调函数
								if(isSuccess && msg != null && msg.length() > 0){
										AppLog.info("IReceiverGetMessage", "" + msg.length());
										String messageId = "";
										for(int i = 0; i < msg.length(); ++i){
											JSONObject jsonObject = msg.optJSONObject(i);
											AppLog.info("IReceiverGetMessage", "jsonObject = " + jsonObject.toString());
											PushMessage message = MsgFactory.getInstance().createMessage(jsonObject);
											if(message != null){
												if(toId(message.getPoolId()) >= 0){
													messageId = message.getPoolId();
												}
												boolean isExternalProcess = false;
												if(callback != null){
													isExternalProcess = callback.onHandleMessage(message.getTitle(), message.getContent());
												}
												// Only messages whose numeric poolId is above the
												// stored last id are dispatched, so messages already
												// seen, or without a numeric poolId, are not shown again.
												int messageIdInt = toId(message.getPoolId());
												// The stored id is read again for each message, so
												// it is the value from before this batch. It is
												// written only after the loop.
												int storedMessageId = toId(AccountStore.getInstance().getLastMsgId(context));
												if(!isExternalProcess && messageIdInt > storedMessageId){
													dispatchMessage(context, message);
												}

											}
										}
										// The stored id is overwritten with the last numeric
										// poolId of the batch even when that message was not
										// dispatched.
										if(!TextUtils.isEmpty(messageId)) {
											AccountStore.getInstance().setLastMsgId(context, messageId);
										}
								}
							}

						});
	}

	/**
	 * 根据不同的消息类型，分别进行处理
	 * @param context 上下文
	 * @param message 消息对象
	 */
	public void dispatchMessage(final Context context, PushMessage message) {
		// Null is ignored, and so is any message class or type code not matched below.
		if(message == null){
			return;
		}
		if(message instanceof ConfigMessage){ //处理config消息类型
			int action = ((ConfigMessage) message).getType();
			// Type 1 shows a dialog and type 2 shows a notification. Both run through
			// runOnMainThread because they touch the UI.
			switch(action){
			case 1:
				AppLog.info("IReceiverGetMessage", "触发弹出框");
				runOnMainThread(new Runnable(){
					@Override
					public void run() {
						NativeMailActivationSDK.getInstance().showConfigDialogPowerOn(context);
					}});
				break;
			case 2:
				AppLog.info("IReceiverGetMessage", "触发通知栏");
				runOnMainThread(new Runnable(){
					@Override
					public void run() {
						NativeMailActivationSDK.getInstance().showConfigNotify(context);
					}});
			default:
				break;
			}
		}else if (message instanceof ControlMessage){ //处理控制消息
			ControlMessage controlMessage = (ControlMessage) message;
			int action = controlMessage.getAction();
			String value = controlMessage.getValue();
			switch (action){				
			case 1:
				// The value must parse as an integer. A positive rate replaces the threshold that
				// pullMessages compares its counter with.
				int rate = Integer.valueOf(value);
				// Zero or negative rates are ignored, so the stored threshold stays positive
				// through this path.
				if (rate > 0) {
					AppLog.info("IReceiverGetMessage", "更新 rate" + rate);
					AccountStore.getInstance().setPullRate(context, rate);
				}
				break;
			case 2:
				AppLog.info("IReceiverGetMessage", "配置信息同步");
				break;
			}
		}else if (message instanceof ClearMessage){//清除消息
			int action = ((ClearMessage) message).getType();
			switch(action){
			case 1:
				AppLog.info("IReceiverGetMessage", "清除账户密码消息");
				// Overwrites the saved login info with three empty strings rather than removing
				// it.
				AccountStore.getInstance().saveLoginInfo(context, "", "", "");
				break;
			case 2:
				AppLog.info("IReceiverGetMessage", "清除本地不再提醒标记消息");				
				AccountStore.getInstance().setNoRemind(context, false);
				break;
			}
		}else if(message instanceof ActivityMessage){
			final ActivityMessage activityMessage = (ActivityMessage) message;
			// Only type 2 is handled; other activity types are ignored.
			switch(activityMessage.getType()){
				case 2:
					AppLog.info("IReceiverGetMessage", "触发活动通知栏");
					runOnMainThread(new Runnable(){
						@Override
						public void run() {
							NativeMailActivationSDK.getInstance().showActivityNotify(context, activityMessage);
						}});
					break;
			}
		}
	}

	/**
	 * The number that a poolId holds; -1 when it holds none (missing, as the factory leaves it
	 * empty, or not a number).
	 */
	private static int toId(String poolId) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, and
		// for values outside the int range. All of these map to -1, so in fetchMessages they never
		// exceed a stored id.
		try {
			return Integer.parseInt(poolId);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void runOnMainThread(Runnable run){
		// On the main thread the work runs at once. Otherwise it is posted to the main looper and
		// runs later, after dispatchMessage has returned.
		if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
			AppLog.info("MsgController", "是UI主线程");
			run.run();
		}else{
			AppLog.info("MsgController", "不是UI主线程");
			new Handler(Looper.getMainLooper()).post(run);
		}
	}
	
}
