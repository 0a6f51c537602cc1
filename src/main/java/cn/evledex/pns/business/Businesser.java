/*
 * Builds XML event nodes, appends them to one string in the default SharedPreferences, and later
 * wraps them into a full dataReport document. collectExec picks the node for an action, saves it,
 * and then always sends the report broadcast. report() places the stored nodes between the header
 * and the footer, and clear() drops them.
 */
package cn.evledex.pns.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.evledex.pns.data.constant.PushConts;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.util.DeviceUtils;

public class Businesser implements IBusiness {
	final String REPORT = "report";
	public Context mContext = null;

	public Businesser(Context context) {
		mContext = context;
	}

	/**
	 * Reads, appends to and rewrites the whole stored string, so the "report" value grows with
	 * every event until clear() runs; commit() writes synchronously.
	 */
	private void saveReport(String xml) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		StringBuilder sb = new StringBuilder(prefs.getString(REPORT, ""));
		sb.append(xml);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REPORT, sb.toString());
		editor.commit();
	}

	public void clear() {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(REPORT)
				.commit();
	}

	public String report() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		StringBuilder sb = new StringBuilder();
		sb.append(datereportHead());
		sb.append(prefs.getString(REPORT, ""));
		sb.append(dataReportEnd());
		return sb.toString();
	}
	
	@Override
	public String dataReport(int actionId, String nodefield) {
		// For example, action 10001 with content "type=2&amp;count=1" gives one object holding an
		// int actionId of 10001 and that content string.
		StringBuilder sb = new StringBuilder();
		sb.append("<object>").append("<int name=\"actionId\">")
				.append(actionId).append("</int>")
				.append("<string name=\"content\">").append(nodefield)
				.append("</string>").append("</object>");
		return sb.toString();
	}

	@Override
	public String datereportHead() {
		StringBuilder sb = new StringBuilder();
		// The header leaves both the reportNode array and the outer object open, and only
		// dataReportEnd closes them, so the two are always used as a pair.
		sb.append("<object name=\"dataReport\">")
				.append("<string name=\"deviceId\">")
				.append(DeviceUtils.getCid(mContext)).append("</string>")
				.append("<string name=\"platform\">").append(PushConts.PLATFORM)
				.append("</string>").append("<int name=\"apiVersion\">")
				.append(3).append("</int>")
				.append("<string name=\"sdkVersion\">")
				.append("3.0.1").append("</string>")
				.append("<array name=\"reportNode\">");
		return sb.toString();
	}

	@Override
	public String dataReportEnd() {

		return "</array></object>";
	}
	
	private void appActive(String uid) {
 	   saveReport(dataReport(APP_ACTIVE, "&amp;uid=" + uid));
	}
	
	private void appMsgClick(String msgId, String uid) {
		saveReport(dataReport(APP_MSG_CLICK, "msgId=" + msgId + "&amp;uid=" + uid));
	}

	private void appLaunch(int type) {
 		saveReport(dataReport(APP_LANUCH, "type=" + type + "&amp;count=1"));
	}

	private void appError(int errType) {
		saveReport(dataReport(APP_ERROR, "type=" + errType + "&amp;count=1"));
	}

	/**
	 * An unknown action code saves nothing, but the broadcast below still fires.
	 */
	protected void collectExec(int action, int type, String msgId, String uid) {
		switch(action){
		case APP_ERROR:
			appError(type);
			break;
		case APP_LANUCH:
			appLaunch(type); break;
		case APP_MSG_CLICK: appMsgClick(msgId,uid);	
			break;
		case APP_ACTIVE:	appActive(uid);	
			break;
		default: break;
		}
		BroadcastSender.sendReportBroadcast(mContext);
	}
}
