/*
 * Wires the sliding menu's folder list and its download and manage entries to WebViewActivity,
 * then starts two background requests. queryFolders parses the folder JSON, then posts the list to
 * the handler, which calls FolderCache.init, adds the folders and sends MSG_UPDATE_USER_INFO.
 * queryUserInfo pulls the name, phone and icon out of the XML answer into
 * WebViewActivity.mUserInfo and sends MSG_SHOW_USER_ICON with the icon url. Static flags on
 * WebViewActivity stop a second request of either kind while one is marked running. initSlideMenu
 * must run first, because the notify methods use the adapter it creates.
 */
package cn.evledex.maillauncher.webview;

import android.os.Handler;
import android.widget.ListView;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.maillauncher.account.FolderCache;
import cn.evledex.maillauncher.adapter.LeftMenuAdapter;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.request.FolderListEntity;
import cn.evledex.maillauncher.request.NewUserInfoEntity;
import cn.evledex.maillauncher.utils.MailLog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mail139.launcher.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 侧边栏：文件夹列表（从服务器取回后存入 FolderCache，由网页壳存库）、下载和文件夹管理入口，
 * 换皮肤后的头部颜色，以及用户信息（姓名、手机号码、头像）的查询
 */
public class SlideMenuHelper {

    private final WebViewActivity activity;
    private final SlidingMenu slidingMenu;
    private final Handler handler;
    private LeftMenuAdapter adapter;

    public SlideMenuHelper(WebViewActivity activity, SlidingMenu slidingMenu, Handler handler) {
        this.activity = activity;
        this.slidingMenu = slidingMenu;
        this.handler = handler;
    }

    public void initSlideMenu() {
        adapter = new LeftMenuAdapter(activity, activity);
        ListView folders = (ListView) slidingMenu.findViewById(R.id.list_folders);
        folders.setAdapter(adapter);
        folders.setOnItemClickListener(adapter);
        // Both entries share the activity as their click listener.
        slidingMenu.findViewById(R.id.rlyt_download).setOnClickListener(activity);
        slidingMenu.findViewById(R.id.text_manage).setOnClickListener(activity);
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // 网页换了皮肤：打开时头部换成新皮肤的颜色
                if (MailWebViewClient.isSkinChange) {
                    MailWebViewClient.isSkinChange = false;
                    activity.updateLeftMenu();
                }
            }
        });
        queryFolders();
        queryUserInfo();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /** 选中文件夹的颜色随皮肤变化 */
    public void updateLeftMenuColor() {
        adapter.notifyDataSetChanged();
    }

    private void queryFolders() {
        // The flag is static on WebViewActivity, so it holds across helper instances; while it is
        // set, this call returns without sending a request.
        if (WebViewActivity.isFoldersRequesting) {
            return;
        }
        WebViewActivity.isFoldersRequesting = true;
        send(new FolderListEntity(activity, new HttpResponseListener() {
            @Override
            public void onReceive(HttpResponse response) {
                final List<FolderItem> items = new ArrayList<FolderItem>();
                try {
                    JSONObject json = new JSONObject(response.responseData);
                    // Expects {"var":[{"fid":..,"name":..,"stats":{"unreadMessageCount":..}}]}. A
                    // missing fid, name or stats throws and drops the whole list, while a missing
                    // unread count reads as 0 through optInt.
                    JSONArray var = json.getJSONArray("var");
                    for (int i = 0; i < var.length(); i++) {
                        JSONObject folder = var.getJSONObject(i);
                        FolderItem item = new FolderItem(folder.getInt("fid"), folder.getString("name"));
                        item.setUnreadCount(folder.getJSONObject("stats").optInt("unreadMessageCount"));
                        items.add(item);
                    }
                } catch (Exception e) {
                    // On a parse failure the flag is cleared so a later call can retry, and
                    // FolderCache is not touched.
                    MailLog.i("test", "folders failed: " + e);
                    WebViewActivity.isFoldersRequesting = false;
                    return;
                }
                // The list is finished before the hand-off, so FolderCache is only changed on the
                // handler's thread and receives the list in one piece.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FolderCache.init();
                        FolderCache.folderItems.addAll(items);
                        // Sent only after the cache is filled, so the receiver sees the new
                        // folders.
                        handler.sendEmptyMessage(WebViewActivity.MSG_UPDATE_USER_INFO);
                    }
                });
            }
        }));
    }

    public void queryUserInfo() {
        if (WebViewActivity.isUserInfoRequesting) {
            return;
        }
        WebViewActivity.isUserInfoRequesting = true;
        send(new NewUserInfoEntity(activity, new HttpResponseListener() {
            @Override
            public void onReceive(HttpResponse response) {
                String xml = response.responseData;
                // Success means the literal element <ResultCode>0</ResultCode>. Any other answer,
                // or null data, leaves mUserInfo unchanged.
                if (xml != null && xml.contains("<ResultCode>0</ResultCode>")) {
                    WebViewActivity.mUserInfo.setName(tag(xml, "AddrFirstName"));
                    WebViewActivity.mUserInfo.setPhoneNumber(tag(xml, "MobilePhone"));
                    String icon = tag(xml, "ImageUrl");
                    // An empty or missing ImageUrl keeps the previous icon and sends no message.
                    if (icon != null && icon.length() > 0) {
                        WebViewActivity.mUserInfo.setIconUrl(icon);
                        handler.obtainMessage(WebViewActivity.MSG_SHOW_USER_ICON, icon).sendToTarget();
                    }
                }
                // Cleared after any answer, successful or not, so a later call can query again.
                WebViewActivity.isUserInfoRequesting = false;
            }
        }));
    }

    private static String tag(String xml, String name) {
        // The non-greedy group returns the text of the first matching element only, and "." does
        // not cross line breaks. For example, <MobilePhone>123</MobilePhone> gives "123", and an
        // absent tag gives null.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpResponse entity) {
        // The task is built on the calling thread, and execute() runs on a new thread for each
        // request so the caller isn't blocked.
        final HttpRequestTask task = new HttpRequestTask(entity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }).start();
    }
}
