/*
 * Static logger used across the push helper. Each level method sends its message to logcat only
 * when both _DEBUG and isDebug are true. Every call also queues a formatted line on one daemon
 * thread, which appends it to a per-day file under the external storage root in
 * /.pns/pnslog/<package name>/. Because the queue has a single thread, lines reach the file in
 * submission order, and the shared Time and directory pruning are only touched from that thread.
 */
package cn.evledex.pns.helper;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import cn.evledex.pns.util.DeviceUtils;
import cn.evledex.pns.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public class PNSLoger {
	/**
	 * Gates logcat output together with isDebug; file logging ignores both switches.
	 */
	static boolean _DEBUG = false;
	/**是否输出到logcat的开关**/
	public static AtomicBoolean isDebug = new AtomicBoolean(true);
	/**
	 * Appended to DeviceUtils.getSDRootFile() and followed by the package name from getPkgName().
	 */
	final static String FileLogDir = "/.pns/pnslog/";
	final static String FileLogSuffix = ".log";

	final static String LOGCAT_TAG = "PNS";
	/**
	 * Shared and not thread-safe, but write() only runs on the single writer thread.
	 */
	private static Time mSystemTime = new Time();
	private static String pkgName = "";
	// 写文件日志的线程
	private static ExecutorService writeExecutor = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					// Daemon thread, so it does not keep the process alive; writes still queued at
					// exit can be lost.
					Thread t = new Thread(r, "PNS log Processor");
					t.setDaemon(true);
					return t;
				}
			});

	private PNSLoger() {

	}

	private static boolean getEnable() {
		return isDebug.get();
	}

	/**
	 * Affects only logcat output, not the file.
	 */
	public static void setEnable(boolean enable) {
		isDebug.set(enable);
	}

	// 文件日志的标签固定为LOGCAT_TAG
	private static String generateTag(StackTraceElement caller) {

		// The caller argument is ignored, so every file line carries [PNS] followed by the "[tag]
		// info" text. For example, d("X","hi") writes "<time> [PNS][X] hi".
		return LOGCAT_TAG;
	}

	// 开一个子线程执行写入日志操作
	private static void writeFileLog(final String tag, final String msg,
			final Throwable tr) {
		if (writeExecutor != null)
			writeExecutor.submit(writeTask(tag, msg, tr));
	}

	private static Runnable writeTask(final String tag, final String msg,
			final Throwable tr) {
		return new Runnable() {
			@Override
			public void run() {
				write(tag, msg, tr);
			}
		};
	}

	/**
	 * Log.v
	 */
	public static void v(String tag, String info) {

		// getCallerStackTraceElement always returns null; the element is only passed on to
		// generateTag, which ignores it.
		v(tag, info, null, getCallerStackTraceElement());
	}

	public static void v(String tag, String info, Throwable tr) {

		v(tag, info, tr, getCallerStackTraceElement());
	}

	private static void v(String tag, String info, Throwable tr,
			StackTraceElement caller) {
		if (_DEBUG && getEnable()) {
			Log.v(tag, info, tr);
		}
		String msg = formatLogToString(tag, info);

		writeFileLog(generateTag(caller), msg, tr);

	}

	/**
	 * 只写入文件日志
	 */

	public static void mustShowMsg(String tag, String info) {

		// Writes the raw info under the given tag without formatLogToString, and never to logcat.
		writeFileLog(tag, info, null);
	}

	/**
	 * Log.d
	 */

	public static void d(String tag, String info) {

		d(tag, info, null, getCallerStackTraceElement());
	}

	public static void d(String tag, String info, Throwable tr) {

		d(tag, info, tr, getCallerStackTraceElement());
	}

	private static void d(String tag, String info, Throwable tr,
			StackTraceElement caller) {
		if (_DEBUG && getEnable()) {
			Log.d(tag, info, tr);
		}
		String msg = formatLogToString(tag, info);

		writeFileLog(generateTag(caller), msg, tr);

	}

	/**
	 * Log.i
	 * 
	 */

	public static void i(String info) {

		// The single-argument forms use PNS as the logcat tag.
		i(LOGCAT_TAG, info, null, getCallerStackTraceElement());
	}

	public static void i(String tag, String info) {

		i(tag, info, null, getCallerStackTraceElement());
	}

	public static void i(String tag, String info, Throwable tr) {

		i(tag, info, tr, getCallerStackTraceElement());
	}

	private static void i(String tag, String info, Throwable tr,
			StackTraceElement caller) {
		if (_DEBUG && getEnable()) {
			Log.i(tag, info, tr);
		}
		String msg = formatLogToString(tag, info);

		writeFileLog(generateTag(caller), msg, tr);

	}

	/**
	 * Log.w
	 * 
	 */

	public static void w(String info) {

		w(LOGCAT_TAG, info, null, getCallerStackTraceElement());
	}

	public static void w(String tag, String info) {

		w(tag, info, null, getCallerStackTraceElement());
	}

	public static void w(String tag, String info, Throwable tr) {

		w(tag, info, tr, getCallerStackTraceElement());
	}

	private static void w(String tag, String info, Throwable tr,
			StackTraceElement caller) {
		if (_DEBUG && getEnable()) {
			Log.w(tag, info, tr);
		}
		String msg = formatLogToString(tag, info);

		writeFileLog(generateTag(caller), msg, tr);

	}

	/**
	 * Log.e
	 * 
	 */

	public static void e(String info) {

		e(LOGCAT_TAG, info, null, getCallerStackTraceElement());
	}

	public static void e(String tag, String info) {

		e(tag, info, null, getCallerStackTraceElement());
	}

	public static void e(String tag, String info, Throwable tr) {

		e(tag, info, tr, getCallerStackTraceElement());
	}

	private static void e(String tag, String info, Throwable tr,
			StackTraceElement caller) {
		if (_DEBUG && getEnable()) {
			Log.e(tag, info, tr);
		}
		String msg = formatLogToString(tag, info);

		writeFileLog(generateTag(caller), msg, tr);

	}

	private static void write(String tag, String info, Throwable tr) {

		// One file per calendar day, named with the yyyy-MM-dd pattern plus .log.
		String fileName = Utils.format(new Date(), "yyyy-MM-dd") + FileLogSuffix;

		String sdcardState = Environment.getExternalStorageState();
		// When external storage is not mounted, the line is dropped and only a logcat warning is
		// emitted.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			String logFilePath = DeviceUtils.getSDRootFile() + FileLogDir + getPkgName();
			File logFileDir = new File(logFilePath);
			// Pruning happens only when the directory already exists and before today's file is
			// created. With five files present, none are removed, so a new day briefly leaves six.
			if (!logFileDir.exists()) {
				logFileDir.mkdirs();
			} else {
				deleteFile(logFileDir, FileLogSuffix);// 把多余的日志文件删除
			}
			File dayFile = new File(logFilePath, fileName);
			// 以追加方式写入当天的日志文件
			FileWriter fileWriter = null;
			try {
				// true opens the file in append mode, so earlier lines of the day are kept.
				fileWriter = new FileWriter(dayFile, true);
				mSystemTime.setToNow();
				fileWriter
						.write(mSystemTime.format("%Y-%m-%d %H:%M:%S") + " ["
								+ tag + "]" + info
								+ getStackTraceToString(tr) + "\n");
				fileWriter.flush();

			} catch (IOException e) {
				e.printStackTrace();
				Log.w(LOGCAT_TAG, e.getMessage());
			}finally{
				if(fileWriter!=null){
					try {
						fileWriter.close();
					} catch (IOException e) {
						
					}
				}
			
			}
		} else {
			Log.w(LOGCAT_TAG, "sdcard error");
		}

	}

	/**
	 * Sorting uses File's natural path order, which for yyyy-MM-dd names is oldest first, and
	 * everything except the last five entries is considered. For example, seven files delete the
	 * first two, but only those ending in the extension. A non-log file still counts toward the
	 * five.
	 */
	private static void deleteFile(File file, String extension) {
		if (file == null || !file.exists()) {
			return;
		}

		File[] files = file.listFiles();
		Arrays.sort(files);

		if (files.length > 5) {
			for (int i = 0; i < files.length - 5; i++) {
				File f = files[i];
				if (f.getName().endsWith(extension)) {
					f.delete();
				}
			}
		}

	}

	private static StackTraceElement getCallerStackTraceElement() {
		return null;
	}

	/**
	 * Produces "[tag] info" with one space after the bracket.
	 */
	static String formatLogToString(String tag, String info) {

		StringBuffer sb = new StringBuffer();

		sb.append("[").append(tag).append("] ").append(info);

		return sb.toString();
	}

	/**
	 * Only the exception message is kept, without stack frames; a null throwable adds nothing to
	 * the line.
	 */
	static String getStackTraceToString(Throwable tr) {

		if (tr == null) {
			return "";
		}

		// 定制exception
		StringBuilder sb = new StringBuilder();

		sb.append("[Exception]:").append(tr.getMessage());
		return sb.toString();

	}

	/**
	 * The package name is cached after the first time PushSetting has a context. Until then it
	 * stays "", so lines go directly into the /.pns/pnslog/ directory.
	 */
	static String getPkgName() {
		if (PushSetting.getContext() != null) {
			if (TextUtils.isEmpty(pkgName)) {
				pkgName = PushSetting.getContext().getPackageName();
			}
			return pkgName;
		}
		return pkgName;
	}
}
