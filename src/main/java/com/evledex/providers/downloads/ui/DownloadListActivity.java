/*
 * Shows every download row, newest id first, as a title line and a status line, and rebuilds the
 * list whenever the provider reports a change. The observer is registered in onCreate for
 * CONTENT_URI and its descendants and removed in onDestroy; each change reruns the query and sets
 * a new adapter.
 */
package com.evledex.providers.downloads.ui;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evledex.providers.downloads.DownloadProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the downloads, newest first, each with its file name and how far it has come.
 */
public class DownloadListActivity extends Activity {

    private ListView list;
    /**
     * The Handler is created along with the activity on the main thread, so onChange and refresh
     * run there and may touch the list.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下载管理");
        list = new ListView(this);
        setContentView(list);
        getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, true, observer);
        refresh();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    private void refresh() {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI,
                new String[] {DownloadProvider.COLUMN_TITLE, DownloadProvider.COLUMN_URI, DownloadProvider.COLUMN_STATUS,
                        DownloadProvider.COLUMN_TOTAL_BYTES, DownloadProvider.COLUMN_CURRENT_BYTES},
                null, null, DownloadProvider.COLUMN_ID + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            Map<String, String> row = new HashMap<String, String>();
            // A row the service has not named yet has a null title, so its URL is shown instead.
            row.put("title", cursor.isNull(0) ? cursor.getString(1) : cursor.getString(0));
            row.put("status", statusText(cursor.getInt(2), cursor.getLong(3), cursor.getLong(4)));
            rows.add(row);
        }
        if (cursor != null) {
            cursor.close();
        }
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "status"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Any status other than running, success or failed, pending included, shows the waiting text;
     * a running row with total 2000 and current 500 shows 25%, and one whose total is unknown (-1)
     * shows no percentage.
     */
    private static String statusText(int status, long total, long current) {
        switch (status) {
            case DownloadProvider.STATUS_SUCCESS:
                return "已完成";
            case DownloadProvider.STATUS_FAILED:
                return "下载失败";
            case DownloadProvider.STATUS_RUNNING:
                return total > 0 ? "下载中 " + (current * 100 / total) + "%" : "下载中";
            default:
                return "等待下载";
        }
    }
}
