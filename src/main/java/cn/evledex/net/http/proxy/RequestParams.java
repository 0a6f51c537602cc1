/*
 * Keeps name/value pairs in a list and renders them as a URL-encoded query string in toString;
 * NetworkProxy.buildUrl places that string after "?".
 */
package cn.evledex.net.http.proxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters in the order they are added.
 */
public class RequestParams {

    /**
     * Duplicates are kept, so a name added twice is sent twice, in the order added.
     */
    private final List<String[]> params = new ArrayList<String[]>();

    public void add(String name, String value) {
        params.add(new String[] { name, value });
    }

    /** The URL-encoded query, such as "v=4&t=1700000000000". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Both parts are encoded form-style: add("a b", "x&y") renders a+b=x%26y, and a
                // null value renders as "name=".
                sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
