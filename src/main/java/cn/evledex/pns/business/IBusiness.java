/*
 * Action codes written as actionId in report nodes, plus the three calls that build a report's XML
 * head, its nodes and its end.
 */
package cn.evledex.pns.business;

public interface IBusiness {
	public final static int APP_ERROR = 10000;
	public final static int APP_LANUCH = 10001;
	public final static int APP_ACTIVE= 10002;
	public final static int APP_MSG_CLICK = 20000;

	
	String dataReport(int actionId, String nodefield);
	String datereportHead();
	String dataReportEnd();
}
