/*
 * Holds the result code and message read from an unbind reply; both default to empty strings.
 */
package cn.evledex.pns.http.response;

import cn.evledex.net.http.data.ResultData;

public class UnBindResponse implements ResultData {

	public String code = "";

	public String summary = "";

	@Override
	public String toString() {
		return "unBindResponse [code=" + code + ", summary=" + summary + "]";
	}

}
