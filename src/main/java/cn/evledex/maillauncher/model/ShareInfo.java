package cn.evledex.maillauncher.model;

import org.json.JSONObject;

/**
 * What a web page asks to share: a link with its text, description and thumbnail, read from the
 * page's JSON (keys imageUrl, url, description, text; a missing key gives "").
 */
public class ShareInfo {
    public String imageUrl = "";
    public String url = "";
    public String description = "";
    public String text = "";

    public ShareInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            imageUrl = object.optString("imageUrl");
            url = object.optString("url");
            description = object.optString("description");
            text = object.optString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "imageUrl = " + imageUrl + "\nurl = " + url + "\ndescription = " + description + "\ntext = " + text;
    }
}
