/*
 * Turns a flat XML push message into a map from element name to the text of that element. The
 * TAG_* constants are the element names that callers look up in the map. Empty input returns null
 * rather than a map.
 */
package cn.evledex.maillauncher.utils;

import android.util.Log;

import cn.evledex.common.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 新邮件解析
public class MailReceivedPushParserUtils {
	private static final String TAG = "MailReceivedPushParserUtils";
	public final static String TAG_VER = "ver"; // 版本
	public final static String TAG_TYPE = "type"; // 类型
	public final static String TAG_MAILFROM = "mailFrom"; // 邮件来自
	public final static String TAG_MSGCONTENT = "msgContent"; // 消息内容
	public final static String TAG_MAILATTNAME = "mailAttName"; // 有附件，附件名称
	public final static String TAG_MAILSIZE = "mailSize"; // 邮件大小
	public final static String TAG_MAILSENDERFROM = "mailSenderFrom"; // 邮件来源：如：邮件发送方
	public final static String TAG_MAILTOADDR = "mailToAddr"; // 邮件收件人
	public final static String TAG_MAILFOLDER = "mailFolder"; // 邮件文件夹
	public final static String TAG_IMAPID = "imapId"; // 邮件IMAPID
	public final static String TAG_MAILMSGID = "mailMsgId"; // 邮件MsgId

	/**
	 * 解析xml，以标签名为键、文本为值
	 */
	public static HashMap<String, String> xmlParser(String xml)
			throws XmlPullParserException, IOException {

		HashMap<String, String> map = null;
		// Empty input skips parsing entirely, so the method returns null, not an empty map.
		if (!TextUtil.isEmpty(xml)) {
			XmlPullParser pullParser = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			pullParser = factory.newPullParser();
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			pullParser.setInput(is, "UTF-8");
			int event = pullParser.getEventType(); // 当前事件
			String key = null;
			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_DOCUMENT: {
					// START_DOCUMENT is the first event, so the map exists before any TEXT event
					// tries to use it.
					map = new HashMap<String, String>();
					break;
				}
				case XmlPullParser.START_TAG: {
					// For example, "<m><ver>1</ver><type>2</type></m>" gives {ver=1, type=2};
					// whitespace right after "<m>" would be stored under "m", because no end tag
					// has cleared the key yet.
					key = pullParser.getName();
					break;
				}
				case XmlPullParser.TEXT: {
					if (key != null) {
						// A later element with the same name overwrites the earlier value.
						map.put(key, pullParser.getText());
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					// 结束标签后的空白文本不属于该标签
					key = null;
					break;
				}
				}
				event = pullParser.next();
			}
			if (map != null)
				Log.i(TAG, map.toString());
		}
		return map;

	}

}
