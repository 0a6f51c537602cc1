/*
 * Parses an XML bind reply string into a BindResponse by stepping through pull-parser events and
 * copying the text of resultCode and message elements into code and summary. Content that is not a
 * String yields a response with both fields left empty.
 */
package cn.evledex.pns.http.parser;

import android.util.Xml;

import cn.evledex.net.http.parser.ResultParser;
import cn.evledex.pns.http.response.BindResponse;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class BindParser implements ResultParser<BindResponse> {

	@Override
	public BindResponse parse(Object content) throws JSONException {
		BindResponse response = new BindResponse();

		if (content instanceof String) {
			String xmlStr = (String) content;

			ByteArrayInputStream bis = new ByteArrayInputStream(
					xmlStr.getBytes());
			XmlPullParser xpp = Xml.newPullParser();
			try {
				xpp.setInput(bis, "UTF-8");
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// Tag names match regardless of case, and a repeated element overwrites
						// the earlier value.
						if (xpp.getName().equalsIgnoreCase("resultCode")) {
							response.code = xpp.nextText();
						} else if (xpp.getName().equalsIgnoreCase("message")) {
							response.summary = xpp.nextText();
						}
						break;

					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				// A parse error is printed, and the response is returned with whatever fields were
				// filled before it.
				e.printStackTrace();
			}
		}

		return response;
	}

}
