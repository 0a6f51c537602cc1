/*
 * Reads a JSON reply string into a DNSResponse: code and message from the top level, then ip,
 * port, sslPort and httpUrl from a nested result object.
 */
package cn.evledex.pns.http.parser;

import cn.evledex.net.http.parser.ResultParser;
import cn.evledex.pns.http.response.DNSResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DNSParser implements ResultParser<DNSResponse> {

	@Override
	public DNSResponse parse(Object content) throws JSONException {
		DNSResponse response = new DNSResponse();

		// Content that is not a String returns a response with null strings and zero ports.
		if (content instanceof String) {
			String json = (String) content;
			// Malformed JSON, a result that is not an object, or a non-numeric port throws
			// JSONException to the caller.
			JSONObject jsonObject = new JSONObject(json);

			if (jsonObject.has("code")) {
				response.code = jsonObject.getString("code");
			}
			if (jsonObject.has("message")) {
				response.message = jsonObject.getString("message");
			}

			// Every key is checked before it is read, so absent keys leave the defaults in place.
			if (jsonObject.has("result")) {
				JSONObject result = jsonObject.getJSONObject("result");
				if (result.has("ip")) {
					response.ip = result.getString("ip");
				}
				if (result.has("port")) {
					response.port = result.getInt("port");
				}
				if (result.has("sslPort")) {
					response.sslPort = result.getInt("sslPort");
				}
				if (result.has("httpUrl")) {
					response.httpUrl = result.getString("httpUrl");
				}
			}
		}

		return response;
	}

}
