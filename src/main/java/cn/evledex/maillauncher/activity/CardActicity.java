/*
 * Shows a scanned business card as plain text. onCreate takes the VCardInfo from the intent extra
 * "vcard" and builds one line per filled-in field through append. It then sets a padded TextView
 * as the whole screen.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.evledex.maillauncher.request.VCardInfo;

/**
 * 扫描到的名片（extra vcard）：列出名片上的各项
 */
public class CardActicity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a VCardInfo under "vcard", or this cast fails.
        VCardInfo card = (VCardInfo) getIntent().getSerializableExtra("vcard");
        StringBuilder text = new StringBuilder();
        append(text, "姓名", card.getName());
        append(text, "公司", card.getCompany());
        append(text, "手机", card.getMobile());
        append(text, "电话", card.getPhone());
        append(text, "工作电话", card.getWorkPhone());
        append(text, "家庭电话", card.getHomePhone());
        append(text, "传真", card.getFax());
        append(text, "邮箱", card.getEmail());
        append(text, "地址", card.getAddress());
        append(text, "主页", card.getHomepage());
        TextView view = new TextView(this);
        // This converts 16 dp to pixels: with density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        setContentView(view);
    }

    private static void append(StringBuilder text, String label, String value) {
        // Null and empty fields give no line, so a card with only a name and an email shows two
        // lines.
        if (value != null && value.length() > 0) {
            text.append(label).append("：").append(value).append('\n');
        }
    }
}
