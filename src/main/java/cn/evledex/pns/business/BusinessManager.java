/*
 * Process-wide facade that records analytics events through one Businesser. Each call becomes an
 * action code from IBusiness plus a type, a message id and a uid.
 */
package cn.evledex.pns.business;

import android.content.Context;

public class BusinessManager {

	private static volatile BusinessManager businessManager = null;

	private Businesser businesser;

	/**
	 * Double-checked locking on the volatile field builds the single instance once. Only the
	 * context given on the first call is kept; contexts passed later are ignored.
	 */
	public static BusinessManager getInstance(Context context) {
		if (businessManager == null) {
			synchronized (BusinessManager.class) {
				if (businessManager == null)
					businessManager = new BusinessManager(context);
			}
		}
		return businessManager;
	}

	private BusinessManager(Context context) {
		this.businesser = new Businesser(context);
	}

	public String report(){
		return businesser.report();
	}
	public void clear() {
		businesser.clear();
	}
	public void msgClick(String msgId, String uid) {
		businesser.collectExec(IBusiness.APP_MSG_CLICK, 0, msgId, uid);
	}

	public void error(int errorType) {
		businesser.collectExec(IBusiness.APP_ERROR, errorType, null, null);
	}

	public void launch(int lanuchType) {
		businesser.collectExec(IBusiness.APP_LANUCH, lanuchType, null, null);
	}

	public void active(String uid) {
		businesser.collectExec(IBusiness.APP_ACTIVE, 0, null, uid);
	}
}
