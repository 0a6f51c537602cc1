/*
 * Builds the XML body of a dns request: a dns root holding the device token, the app id and the
 * platform constant, written in that order into a string. Unlike the bind requests, it carries no
 * uid, client version or device details, so it needs no Context.
 */
package cn.evledex.pns.http.request;

import android.util.Xml;

import cn.evledex.pns.data.constant.PushConts;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DNSContentRequest implements IContentRequest {

	private String xmlTag = "dns";

	private String token;

	private String appid;

	public DNSContentRequest(String token, String appid) {
		this.token = token;
		this.appid = appid;
	}

	@Override
	public String fmtRequestToXmlString() throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);
		// The declaration is written with UTF-8 encoding and standalone set to yes.
		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, xmlTag);

		serializer.startTag(null, "deviceToken");
		serializer.text(token);
		serializer.endTag(null, "deviceToken");

		serializer.startTag(null, "appId");
		serializer.text(appid);
		serializer.endTag(null, "appId");

		serializer.startTag(null, "platform");
		serializer.text(PushConts.PLATFORM);
		serializer.endTag(null, "platform");

		serializer.endTag(null, xmlTag);

		serializer.endDocument();

		return writer.toString();
	}

}
