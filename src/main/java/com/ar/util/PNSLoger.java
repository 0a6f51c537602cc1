/*
 * Android logging helpers that prefix every tag with the host package name set through setPkgName.
 */
package com.ar.util;

import android.util.Log;

/**
 * AR 模块日志，标签前加上宿主包名
 */
public class PNSLoger {

	/**
	 * Until setPkgName runs, tags come out as "/Tag".
	 */
	private static String pkgName = "";

	private PNSLoger() {

	}

	public static void setPkgName(String name) {
		pkgName = name;
	}

	public static void d(String tag, String info) {
		Log.d(pkgName + "/" + tag, info);
	}

	/**
	 * 必须输出的信息
	 */
	public static void mustShowMsg(String tag, String info) {
		Log.i(pkgName + "/" + tag, info);
	}
}
