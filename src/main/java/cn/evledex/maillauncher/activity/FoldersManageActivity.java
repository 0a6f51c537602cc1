/*
 * Lets the user reorder the shared folder list held in FolderCache. Each tap on a folder swaps it
 * with the one above it, and the list then redraws from FolderCache. The result is set to OK as
 * soon as the screen opens, so any return from it reports OK.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.maillauncher.account.FolderCache;
import cn.evledex.maillauncher.model.FolderItem;

import mail139.launcher.R;

/**
 * 文件夹管理：点击文件夹把它上移一位（收件箱始终在最前），返回后网页壳保存新的顺序
 */
public class FoldersManageActivity extends Activity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        TextView tip = new TextView(this);
        tip.setText(R.string.folder_manage_tip);
        // The tip is a header at list position 0 that cannot be selected, which is why onItemClick
        // subtracts one from the position.
        list.addHeaderView(tip, null, false);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        showFolders();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        setResult(RESULT_OK);
    }

    private void showFolders() {
        adapter.clear();
        for (FolderItem item : FolderCache.folderItems) {
            adapter.add(item.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - 1;
        // Index 0 is the inbox, and index 1 would move above it, so only index 2 and up move.
        // Tapping position 3 gives index 2, which is removed and put back at index 1.
        if (index > 1) {
            // The list is shared through FolderCache, so the move holds the lock on the
            // FolderCache class.
            synchronized (FolderCache.class) {
                FolderCache.folderItems.add(index - 1, FolderCache.folderItems.remove(index));
            }
            showFolders();
        }
    }
}
