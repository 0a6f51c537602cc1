/*
 * Describes a client app by id, package name and uid, and moves it between components three ways:
 * built from an Intent's extras, round-tripped through JSON with toJson and the JSONObject
 * constructor, or sent across processes as a Parcelable. The CREATOR reads the three strings in
 * the same order writeToParcel writes them, so a new field must go into both at the same position.
 * equals and hashCode cover the same three fields, so instances work as set or map keys.
 */
package cn.evledex.pns.data;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import cn.evledex.pns.data.constant.PushAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PNSApp implements Parcelable {
	private String appId;
	private String pkgName;
	private String uid = "";
	
	public PNSApp() {
	}
	
	public PNSApp(String _appId, String _pkgName) {
		this.appId = _appId;
		this.pkgName = _pkgName;
	}
	
	public PNSApp(String _appId, String _pkgName, String clientID, String uid) {
		this.appId = _appId;
		this.pkgName = _pkgName;
		this.uid = uid;
	}
	
	/**
	 * The package comes from the PendingIntent extra's target; appId and uid become null when
	 * their extras are missing, replacing uid's empty default.
	 */
	public PNSApp(Intent intent) {
		PendingIntent appPendingIntent = intent.getParcelableExtra(PushAction.EXTRA_APP);
		if(appPendingIntent != null) {
			pkgName = appPendingIntent.getTargetPackage();
		}
		appId = intent.getStringExtra(PushAction.EXTRA_APP_ID);
		uid = intent.getStringExtra(PushAction.UID);
	}
	
	/**
	 * Keys absent from the object leave fields unset, so appId and pkgName stay null and uid stays
	 * empty.
	 */
	public PNSApp(JSONObject obj) {
		try {
			if(obj.has("appId")) {
				this.appId = obj.getString("appId");
			}
			if(obj.has("pkgName")) {
				this.pkgName = obj.getString("pkgName");
			}
			if(obj.has("uid")){
				this.uid = obj.getString("uid");
			}
		} catch (JSONException e) {
			
		}
	}
	
	public String getAppId() {
		return appId;
	}
	/**
	 * 设置App ID
	 * @param appId
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getPkgName() {
		return pkgName;
	}
	/**
	 * 设置包名
	 * @param pkgName
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid(){
		return uid;
	}
	
	/**
	 * JSONObject.put with a null value drops the key, so a null field is left out and the JSON
	 * constructor later leaves it unset.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("appId", this.appId);
			obj.put("pkgName", this.pkgName);
			obj.put("uid", this.uid);
		} catch (JSONException e) {
			
		}
		return obj.toString();
	}
	
	@Override
	public String toString() {
		return "PNSApp [appId=" + appId + ", pkgName=" + pkgName
				+ ", uid=" + uid + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// With all fields null the result is 31*(31*(31*1+0)+0)+0 = 29791 for every such instance,
		// and equals treats them as equal too.
		int result = 1;
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes keeps equals symmetric with any subclass.
		if (getClass() != obj.getClass())
			return false;
		PNSApp other = (PNSApp) obj;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		if (pkgName == null) {
			if (other.pkgName != null)
				return false;
		} else if (!pkgName.equals(other.pkgName))
			return false;
		if(uid == null) {
			if (other.uid != null){
				return false;
			}
		} else if(!uid.equals(other.uid)){
			return false;
		}
		return true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(pkgName);
		dest.writeString(uid);
	}
	public static final Parcelable.Creator<PNSApp> CREATOR = new Parcelable.Creator<PNSApp>() {
		@Override
		public PNSApp createFromParcel(Parcel source) {
			PNSApp app = new PNSApp();
			app.appId = source.readString();
			app.pkgName = source.readString();
			app.uid = source.readString();
			return app;
		}
		
		@Override
		public PNSApp[] newArray(int size) {
			return new PNSApp[size];
		}
	};
}
