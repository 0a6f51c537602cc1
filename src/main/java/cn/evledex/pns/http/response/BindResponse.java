package cn.evledex.pns.http.response;

import cn.evledex.b.a.d.a_2;

public class BindResponse implements a_2 {

	/**
	 * Starts as an empty string, so a reply lacking the tag leaves it empty, not null.
	 */
	public String code = "";

	public String summary = "";

	@Override
	public String toString() {
		return "BindResponse [code=" + code + ", summary=" + summary + "]";
	}

}
