package cn.evledex.pns.monitor;

import android.content.Context;

/**
 * Prepared once each time the push service is created. Nothing is left to prepare without the
 * native part.
 */
public class AoeHelper {

	public static void prepare(Context context) {
	}
}
