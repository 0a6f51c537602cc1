/*
 * Maps one JSON message element to a PushMessage subclass chosen by its "type" string, passing
 * along its "poolId" and "msg" strings. MsgController calls it once per array element and routes
 * the result by its class.
 */
package cn.evledex.automail.push;

import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.lottery.message.ActivityMessage;
import cn.evledex.automail.push.message.ClearMessage;
import cn.evledex.automail.push.message.ConfigMessage;
import cn.evledex.automail.push.message.ControlMessage;
import cn.evledex.automail.push.message.PushMessage;

import org.json.JSONObject;

/**
 * 消息工厂类
 *
 */
public class MsgFactory {

	private static MsgFactory instance;
	
	/**
	 * Lazily creates one shared instance on first use.
	 */
	public static MsgFactory getInstance() {
		if(instance == null){
			instance = new MsgFactory();
		}
		return instance;
	}
	
	/**
	 * 根据json对象获取Push消息对象
	 * @param object json对象
	 * @return push Message对象
	 */
	public PushMessage createMessage(JSONObject object){
		PushMessage message = null; //消息对象
		// Null input is the only case that returns null. Because optString returns an empty string
		// for missing keys, the three fields are never null.
		if(object != null){ //如果json对象不为空的情况下，根据json对象解析配置信息。
            String poolId = object.optString("poolId"); //获取消息的poolId
            String msgType = object.optString("type"); //获取消息的类型
            String msgContent = object.optString("msg"); //获取消息内容部分

            AppLog.debug("MsgFactory", "poolid is " + poolId + ", type is " + msgType + ", msg is " + msgContent);

            //根据消息的类型，创建消息对象
			if("config".equals(msgType)){ //配置信息类型的消息
				message = new ConfigMessage(poolId, msgType, msgContent);
			}else if("control".equals(msgType)){ //控制消息类型
				message = new ControlMessage(poolId, msgType, msgContent);
			}else if("activity".equals(msgType)){
				message = new ActivityMessage(poolId, msgType, msgContent);
			}else if("clear".equals(msgType)){ //清除消息类型
				message = new ClearMessage(poolId, msgType, msgContent);
			}else{
				message = new PushMessage(poolId, msgType, msgContent){
					@Override
					public void process(String content) {
						//暂不实现，PushMessage抽象方法的实现版本
					}
				};
			}
		}
		return message;
	}
	
}
