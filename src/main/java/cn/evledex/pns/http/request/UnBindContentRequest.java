/*
 * Builds the XML body of a device unbind request. Under an unDeviceBind root it writes the token,
 * uid and app id from the constructor, then the client version and platform constants, then device
 * details appended by addDeviceInfo. Element names and order match the bind request; only the root
 * differs. The Context is kept only so that addDeviceInfo can fetch DeviceInfo when the string is
 * formatted.
 */
package cn.evledex.pns.http.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.evledex.pns.data.DeviceInfo;
import cn.evledex.pns.data.Version;
import cn.evledex.pns.data.constant.PushConts;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UnBindContentRequest implements IContentRequest {

    /**
     * Root element name, used both to open and to close the body.
     */
    private String xmlTag = "unDeviceBind";

    private String token;

    private String uid;

    private String appid;

    private Context mContext;

    public UnBindContentRequest(String token, String uid, String appid,
            Context context) {

        this.token = token;
        this.uid = uid;
        this.appid = appid;
        this.mContext = context;
    }

    @Override
    public String fmtRequestToXmlString() throws IllegalArgumentException,
            IllegalStateException, IOException {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);
        // Emits the XML declaration with UTF-8 encoding and standalone set to yes.
        serializer.startDocument("UTF-8", true);

        serializer.startTag(null, xmlTag);

        serializer.startTag(null, "deviceToken");
        serializer.text(token);
        serializer.endTag(null, "deviceToken");

        serializer.startTag(null, "uid");
        serializer.text(uid);
        serializer.endTag(null, "uid");

        serializer.startTag(null, "appId");
        serializer.text(appid);
        serializer.endTag(null, "appId");

        serializer.startTag(null, "clientVersion");
        serializer.text(Version.PNS_VERSION);
        serializer.endTag(null, "clientVersion");

        serializer.startTag(null, "platform");
        serializer.text(PushConts.PLATFORM);
        serializer.endTag(null, "platform");

        // Must run while the root is still open, so that the device elements nest inside it.
        addDeviceInfo(serializer);

        serializer.endTag(null, xmlTag);

        // Closes any tags still open and flushes output, so that the writer holds the whole
        // document.
        serializer.endDocument();

        return writer.toString();
    }

    private void addDeviceInfo(XmlSerializer serializer)
            throws IllegalArgumentException, IllegalStateException, IOException {

        DeviceInfo di = DeviceInfo.getDeviceInformation(mContext);

        serializer.startTag(null, "osVersion");
        serializer.text(di.getOsVersion());
        serializer.endTag(null, "osVersion");

        serializer.startTag(null, "deviceProducer");
        serializer.text(di.getManufacturer());
        serializer.endTag(null, "deviceProducer");

        serializer.startTag(null, "deviceType");
        serializer.text(di.getModel());
        serializer.endTag(null, "deviceType");

        serializer.startTag(null, "screenSize");
        // Formatted as width,height; for example, 720 and 1280 yield 720,1280.
        serializer.text(di.getScreenWidth() + "," + di.getScreenHeight());
        serializer.endTag(null, "screenSize");

        // A null or empty location or IMEI leaves its element out entirely.
        if (!TextUtils.isEmpty(di.getLocation())) {
            serializer.startTag(null, "deviceLocation");
            serializer.text(di.getLocation());
            serializer.endTag(null, "deviceLocation");
        }

        if (!TextUtils.isEmpty(di.getImei())) {
            serializer.startTag(null, "deviceIMEI");
            serializer.text(di.getImei());
            serializer.endTag(null, "deviceIMEI");
        }
    }

}
