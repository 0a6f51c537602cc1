/*
 * Contract for request objects that render themselves as an XML string body.
 */
package cn.evledex.pns.http.request;

import java.io.IOException;

public interface IContentRequest {

    public abstract String fmtRequestToXmlString()
            throws IllegalArgumentException, IllegalStateException, IOException;
}
