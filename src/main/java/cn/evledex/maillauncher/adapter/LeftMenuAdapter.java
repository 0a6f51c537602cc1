/*
 * Backs the drawer's folder list directly from FolderCache.folderItems, so count, items and ids
 * follow that shared list. Each row shows a folder's name and unread count, in the skin colour
 * when the folder is selected. A tap asks the PageOpenListener to open that folder's mail list,
 * then moves the selection to the tapped folder and redraws.
 */
package cn.evledex.maillauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.account.FolderCache;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.webview.MailWebViewClient;

import mail139.launcher.R;

/**
 * 侧边栏的文件夹列表：名称和未读数，选中的文件夹用皮肤颜色；点击打开该文件夹的邮件列表
 */
public class LeftMenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Receives the URL of the page that a tapped folder should open.
     */
    public interface PageOpenListener {
        void gotoNewPage(String url);
    }

    private static final String FOLDER_URL = "https://html5.mail.10086.cn/html/mailList.html?sid=";

    private final Context context;
    private final PageOpenListener listener;

    public LeftMenuAdapter(Context context, PageOpenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return FolderCache.folderItems.size();
    }

    @Override
    public FolderItem getItem(int position) {
        return FolderCache.folderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are folder ids, so the id that onItemClick receives is the tapped folder's fid.
        return getItem(position).getFid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they come. The inflated layout's root is a TextView, so the
        // cast holds on both paths.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        FolderItem item = getItem(position);
        // A folder with 3 unread mails shows as its name plus " (3)"; with none, it shows the name
        // alone.
        view.setText(item.getUnreadCount() > 0 ? item.getName() + " (" + item.getUnreadCount() + ")" : item.getName());
        view.setTextColor(item.isSelected() ? MailWebViewClient.skinTextColor
                : context.getResources().getColor(R.color.blackColor));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FolderItem item = getItem(position);
        // The URL joins FOLDER_URL, the current sid and the folder id, so fid 1 ends it with
        // "&fid=1".
        listener.gotoNewPage(FOLDER_URL + CookieConfig.getSid() + "&fid=" + item.getFid());
        // 打开新页面会清除选中，之后再标出选中的文件夹
        FolderCache.clearSelected();
        item.setSelected(true);
        // Redraws the list so the old selection loses the skin colour and the tapped row gains it.
        notifyDataSetChanged();
    }
}
