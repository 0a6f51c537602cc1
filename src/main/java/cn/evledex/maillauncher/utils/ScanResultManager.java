/*
 * Routes the decoded text of a QR code from the capture screen to the right action. A login code
 * stores its uuid and asks the capture activity to check the login state, and performLoginWeb
 * later sends that uuid. A file link opens in WebViewActivity, a vCard opens a contact card, and a
 * calendar link on the mail domain opens with the session sid. The branches are tested in order
 * and the first match wins. The result is false only for the in-house scan domains and for unknown
 * text.
 */
package cn.evledex.maillauncher.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.evledex.maillauncher.activity.CalendarScanWebViewActivity;
import cn.evledex.maillauncher.activity.CardActicity;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.request.VCardInfo;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.evledex.scanlib.zxing.activity.CaptureActivity;
import com.google.zxing.Result;

import mail139.launcher.R;

public class ScanResultManager {
    static final String TAG = "DealScanResult";
    /**
     * Set by the login-code branch, possibly to an empty string; stays null until such a code is
     * scanned.
     */
    public String uuid = null;
    private CaptureActivity mActivity;

    public ScanResultManager(CaptureActivity activity) {
        mActivity = activity;
    }

    /**
     * @param res 扫描结果
     * @return 在该方法内，处理扫描后的数据
     */
    public boolean performScanResult(Result res) {
        String result = res.getText();
        return performScanResult(result);
    }

    public boolean performScanResult(String result) {
        // Stays true for every branch except the last two, so the empty-text and empty-uuid
        // failure messages still return true.
        boolean performSucceed = true;
        MailLog.d("test", "扫描结果111：" + result);
        if (StringUtil.isNullOrEmpty(result)) {
            mActivity.showMessage(mActivity.getString(R.string.cx_scan_fail));
        } else if (result.indexOf("mail139.launcher&uuid=") != -1) {
            // 没有结尾的 &from 时，uuid 到结果末尾
            int end = result.lastIndexOf("&from");
            // The uuid runs from the first "=" to the last "&from". For example,
            // "x?mail139.launcher&uuid=ab12&from=pc" gives "ab12", and without "&from" it runs to
            // the end.
            String uuid = result.substring(result.indexOf("=") + 1,
                    end == -1 ? result.length() : end);
            MailLog.i("test", "uuid：" + uuid);
            this.uuid = uuid;
            if (StringUtil.isNullOrEmpty(uuid)) {
                mActivity.showMessage(mActivity.getString(R.string.cx_scan_fail));
            } else {
                mActivity.checkLoginState();
            }
        } else if (result.startsWith("http://") && "files.example".equals(Uri.parse(result).getHost())) {
            openUrl(result);
        } else if (result.contains("VCARD")) {
            VCardInfo vCardInfo = getVCardInfoFromResult(result);
            Intent intent = new Intent();
            intent.setClass(mActivity, CardActicity.class);
            Bundle b = new Bundle();
            b.putSerializable("vcard", vCardInfo);
            intent.putExtras(b);
            mActivity.startActivity(intent);
        } else if (result.contains("ipad/calendar")
                && ("." + Uri.parse(result).getHost()).endsWith(".mail.10086.cn")) {
            // 如果是本邮箱域名（或其子域名）下的日历，则加上sid跳转
            String url = result + "?sid=" + CookieConfig.getSid();
            // The host check puts "." in front of the host, so the domain itself and its
            // subdomains match. For example, ".evilmail.10086.cn" does not end with
            // ".mail.10086.cn", and a missing host becomes ".null", which also fails.
            toScanCalendarWebViewActivity(url);
        } else if (result.contains("http://scan.example")
                || result.contains("http://scantest.example:8088") || result
                .contains("http://203.0.113.10:8088")) {
            // 自有及测试域名的二维码，不作为未知结果处理
            performSucceed = false;
        } else {
            // Text that matches no rule is shown to the user as an unknown result.
            performSucceed = false;
            mActivity.showUnknownResult(result);
        }
        return performSucceed;
    }

    /**
     * 日历分享扫描跳转
     */
    private void toScanCalendarWebViewActivity(String url) {
        Intent intent = new Intent(mActivity,
                CalendarScanWebViewActivity.class);
        intent.putExtra("keyUrl", url);
        mActivity.startActivity(intent);
    }

    public void performLoginWeb() {
        // Uses the uuid from the last login-code scan; it fails when no such scan happened or the
        // uuid was empty.
        if (StringUtil.isNullOrEmpty(uuid)) {
            mActivity.showMessage("扫描校验失败");
        } else {
            mActivity.loginWeb(uuid);
        }

    }

    private VCardInfo getVCardInfoFromResult(String result) {
        VCardInfo vCardInfo = new VCardInfo();
        // Splits on "\n" and sorts each line into one field by the first test it passes, so test
        // order decides which field a line fills.
        String[] temp = result.split("\n");
        for (int i = 0; i < temp.length; i++) {
            // Matches any line containing "FN", so this test is checked before all the others.
            if (temp[i].contains("FN")) {
                vCardInfo.setName(temp[i].substring(temp[i].indexOf("FN:") + 3));
                MailLog.i("test",
                        "fn: " + temp[i].substring(temp[i].indexOf("FN:") + 3));

            } else if (temp[i].contains("ORG:")) {
                MailLog.i("test", temp[i].substring(temp[i].indexOf("ORG:") + 4));
                vCardInfo.setCompany(temp[i].substring(temp[i].indexOf("ORG:") + 4));

            } else if (temp[i].contains("TITLE:")) {
                MailLog.i("test", temp[i].substring(temp[i].indexOf("TITLE:") + 6));
                // TITLE also fills the company field, so whichever of ORG and TITLE comes later in
                // the card wins.
                vCardInfo.setCompany(temp[i].substring(temp[i].indexOf("TITLE:") + 6));
            } else if (temp[i].contains("EMAIL;")) {
                // Takes everything after the first colon, skipping the EMAIL parameters.
                vCardInfo.setEmail(temp[i].substring(temp[i].indexOf(":") + 1));

            } else if (temp[i].contains("FAX:")) {
                vCardInfo.setFax(temp[i].substring(temp[i].indexOf("FAX:") + 4));

            } else if (temp[i].contains("TEL;CELL;VOICE:")) {
                vCardInfo.setMobile(temp[i].substring(temp[i]
                        .indexOf("VOICE:") + 6));

            } else if (temp[i].contains("TEL;WORK;VOICE:")) {
                vCardInfo.setWorkPhone(temp[i].substring(temp[i]
                        .indexOf("VOICE:") + 6));

            } else if (temp[i].contains("TEL;PAGER;VOICE:")) {
                // Pager and home numbers both fill the phone field, so the later line wins.
                vCardInfo.setPhone(temp[i].substring(temp[i].indexOf("VOICE:") + 6));

            } else if (temp[i].contains("TEL;HOME;VOICE:")) {
                vCardInfo.setPhone(temp[i].substring(temp[i].indexOf("VOICE:") + 6));
            } else if (temp[i].contains("ADR;")) {
                // The address starts after the ":;;" marker.
                vCardInfo
                        .setAddress(temp[i].substring(temp[i].indexOf(":;;") + 3));
            } else if (temp[i].contains("URL:")) {
                vCardInfo.setHomepage(temp[i].substring(temp[i].indexOf("URL:") + 4));
                MailLog.i("test",
                        "homepage: " + temp[i].substring(temp[i].indexOf("URL:") + 4));
            }
        }
        return vCardInfo;
    }

    /**
     * @param url 扫描结果为有用url时用WebView开浏览器
     */
    private void openUrl(String url) {
        // The capture screen is closed right after the web page is started.
        jumpToWebViewActivity(url);
        mActivity.finish();
    }

    private void jumpToWebViewActivity(String result) {
        Intent intent = new Intent();
        intent.setClass(mActivity, WebViewActivity.class);
        // CLEAR_TOP clears any activities above an existing WebViewActivity in the task, and
        // COMEFROMSCAN tells the receiving activity where it was opened from.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constant.COMEFROMSCAN, true);
        intent.putExtra("url", result);
        mActivity.startActivity(intent);
    }
}
