/*
 * Asks a remote check endpoint whether AR is enabled and hands the answer to a listener on the UI
 * thread. check builds the request URL on the caller's thread, fetches it on a new background
 * thread, parses the JSON reply, then posts the result through the Activity. An exception along
 * the way becomes open=false, with the exception text as the message.
 */
package com.ar.view;

import android.app.Activity;
import android.net.Uri;

import com.ar.ArSDKManager;
import com.ar.ArVersion;
import com.ar.util.PNSLoger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向 AR 开通检查服务器查询这个应用、这个用户是否开通了 AR，结果在界面线程交给监听。
 * 请求带上 appid、ArSDKManager 中的手机号和会话，服务器答 {"open":true|false,"msg":"..."}
 */
public class ArOpenChecker {
	private static final String TAG = "ArOpenChecker";

	private static final String CHECK_URL = "https://ar.example/ar/check";

	private Activity mActivity;
	private String mAppid;
	private ArSDKManager.ArOpenListener mListener;

	public ArOpenChecker(Activity activity, String appid, ArSDKManager.ArOpenListener listener) {
		mActivity = activity;
		mAppid = appid;
		mListener = listener;
	}

	public void check() {
		ArSDKManager manager = ArSDKManager.getInstance();
		// Uri.Builder percent-encodes each parameter value, so phone or session strings with
		// spaces or symbols reach the server intact.
		final String url = Uri.parse(CHECK_URL).buildUpon()
				.appendQueryParameter("appid", mAppid)
				.appendQueryParameter("phone", manager.getPhone())
				.appendQueryParameter("sid", manager.getSid())
				.appendQueryParameter("rmkey", manager.getRMkey())
				.appendQueryParameter("version", ArVersion.makeVersionParam())
				.build().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean open = false;
				String msg;
				try {
					JSONObject answer = new JSONObject(get(url));
					// optBoolean gives false and optString gives "" when the key is missing from
					// the reply.
					open = answer.optBoolean("open");
					msg = answer.optString("msg");
				} catch (Exception e) {
					msg = String.valueOf(e);
				}
				PNSLoger.d(TAG, "open=" + open + "," + msg);
				notifyListener(open, msg);
			}
		}, TAG).start();
	}

	private void notifyListener(final boolean open, final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.notifyAr(open, msg);
			}
		});
	}

	/**
	 * Reads the whole body as UTF-8, with 10 s connect and read timeouts; getInputStream throws
	 * for error statuses, and check turns that into a failed answer.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
