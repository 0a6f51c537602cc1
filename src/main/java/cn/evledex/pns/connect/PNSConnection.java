/*
 * A ConnectionBase built with the configured server address and a default packet collector.
 */
package cn.evledex.pns.connect;

import android.content.Context;

import cn.evledex.pns.connect.worker.ConnectionBase;

public class PNSConnection extends ConnectionBase {
	public PNSConnection(Context context) {
		super(context);
	}
}
