package cn.evledex.net.http.parser;

import org.json.JSONException;

/**
 * Turns a response body into its result.
 */
public interface ResultParser<T> {

    T parse(Object content) throws JSONException;
}
