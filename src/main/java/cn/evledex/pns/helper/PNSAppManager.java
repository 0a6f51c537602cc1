package cn.evledex.pns.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.coder.Base64X;
import cn.evledex.pns.data.PNSApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟踪已绑定到PNS服务的App信息
 * 
 * 
 */
public final class PNSAppManager {
	public static final int SYNC_ADD = 1;
	public static final int SYNC_REMOVE = 2;

	private Context mContext;
	private static Object lockForPnsAPP = new Object();
	public static PNSAppManager mAppManager = null;

	private PNSAppManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PNSAppManager getInstance(Context context) {
		if (null == mAppManager) {
			synchronized (PNSAppManager.class) {
				if (null == mAppManager) {
					mAppManager = new PNSAppManager(context);
				}
			}
		}
		return mAppManager;
	}

	/**
	 * 绑定数据同步
	 * 
	 * @param type
	 * @param app
	 */
	public synchronized void syncBind(int type, PNSApp app) {

		switch (type) {
		case SYNC_ADD:
			try {
				addAppInfo(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case SYNC_REMOVE:
			try {
				removeAppInfo(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 增加绑定
	 * 
	 * @param app
	 */
	public void syncAdd(PNSApp app) {
		syncBind(SYNC_ADD, app);
	}

	/**
	 * 移出绑定
	 * 
	 * @param app
	 */
	public void syncRemove(PNSApp app) {
		syncBind(SYNC_REMOVE, app);
	}

	/**
	 * 通过包名获取PNSApp
	 * 
	 * @param pkgName
	 * @return
	 */
	public PNSApp getAppInfoByName(String pkgName) {
		try {
			Map<String, PNSApp> appInfo = getAppInfo();
			Iterator<PNSApp> iterator = appInfo.values().iterator();
			PNSApp app = null;
			while (iterator.hasNext()) {
				app = iterator.next();
				if (app.getPkgName().equals(pkgName)) {
					return app;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	private Map<String, PNSApp> getAppInfo() throws JSONException {
		synchronized (lockForPnsAPP) {
			String appsInfo = PushHelper.SyncSharedPreferences
					.getPNSApps(mContext);
			HashMap<String, PNSApp> map = null;
			if (!TextUtils.isEmpty(appsInfo)) {
				map = parseJSON2Map(Base64X.decodeToString(appsInfo));
			} else {
				map = parseJSON2Map(appsInfo);
			}
			return map;
		}
	}

	private void putAppInfo(Map<String, PNSApp> map) throws JSONException {
		synchronized (lockForPnsAPP) {
			if (null != map && !map.isEmpty()) {
				JSONObject jObj = parseMap2JSON(map);
				if (jObj != null && !TextUtils.isEmpty(jObj.toString())) {
					PushHelper.SyncSharedPreferences.putPNSApps(mContext,
							Base64X.encode(jObj.toString()));
				} else {
					PushHelper.SyncSharedPreferences.putPNSApps(mContext, "");
				}
			} else {
				PushHelper.SyncSharedPreferences.putPNSApps(mContext, "");
			}
		}
	}

	private void addAppInfo(PNSApp app) throws JSONException {
		Map<String, PNSApp> appInfo = getAppInfo();

		String appId = getinternalKey(app.getAppId());
		if (appInfo.containsKey(appId)) {
			if (!appInfo.get(appId).equals(app)) {
				appInfo.put(appId, app);
			}
		} else {
			appInfo.put(appId, app);
		}
		putAppInfo(appInfo);
	}

	private void removeAppInfo(PNSApp app) throws JSONException {
		Map<String, PNSApp> appInfo = getAppInfo();

		String appId = getinternalKey(app.getAppId());
		if (appInfo.containsKey(appId)) {
			appInfo.remove(appId);
		}
		putAppInfo(appInfo);
	}

	/**
	 * 通过应用id，取pkg name
	 * 
	 * @param appid
	 * @return
	 */
	public String getPkgNameByAppid(String appid) {
		try {
			Map<String, PNSApp> appInfo = getAppInfo();
			String appId = getinternalKey(appid);
			if (appInfo.containsKey(String.valueOf(appid.hashCode()))) {
				PNSApp app = appInfo.get(appId);
				return app.getPkgName();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 通过应用id和UID, 取pkg name
	 * 
	 * @param appid
	 * @param uid
	 * @return
	 */
	public String getPkgNameByAppid(String appid, String uid) {

		try {
			Map<String, PNSApp> appInfo = getAppInfo();
			String appId = getinternalKey(appid);
			if (appInfo.containsKey(appId)) {
				PNSApp app = appInfo.get(appId);

				String[] uids = app.getUid().split(",");

				for (int i = 0; i < uids.length; i++) {
					if (uids[i].equals(uid)) {
						return app.getPkgName();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	private String getinternalKey(String appid) {
		return String.valueOf(appid.hashCode());
	}

	private HashMap<String, PNSApp> parseJSON2Map(String jsonStr)
			throws JSONException {
		HashMap<String, PNSApp> map = new HashMap<String, PNSApp>();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject json = new JSONObject(jsonStr);
			// 最外层解析
			for (Iterator<String> iter = json.keys(); iter.hasNext();) {
				String key = iter.next();
				Object value = json.get(key);
				if (value instanceof JSONArray) {
					List<Object> list = new ArrayList<Object>();
					for (int i = 0; i < ((JSONArray) value).length(); i++) {
						list.add(parseJSON2Map(((JSONArray) value).get(i)
								.toString()));
					}
				} else if (value instanceof JSONObject) {
					map.put(key, new PNSApp((JSONObject) value));
				} else {
					map.put(key, (PNSApp) value);
				}
			}
		}
		return map;
	}

	private JSONObject parseMap2JSON(Map<String, PNSApp> map)
			throws JSONException {
		JSONObject outerJson = null;
		if (null != map && !map.isEmpty()) {
			outerJson = new JSONObject();
			// 最外层解析
			for (String key : map.keySet()) {
				PNSApp localApp = map.get(key);
				outerJson.put(key, new JSONObject(localApp.toJson()));
			}
		}
		return outerJson;
	}
}
