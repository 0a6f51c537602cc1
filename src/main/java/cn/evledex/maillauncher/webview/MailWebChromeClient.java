/*
 * Serves file inputs in the page through two hooks: the older openFileChooser method and the
 * onShowFileChooser override. Each hook stores the page's callback in a WebViewActivity field and
 * starts a chooser under FILECHOOSER_RESULTCODE. The activity then answers that stored callback
 * from its result handling.
 */
package cn.evledex.maillauncher.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页中的文件选择（input type=file）：选择结果由 WebViewActivity.onActivityResult 交回网页
 */
public class MailWebChromeClient extends WebChromeClient {

    private WebView webView;
    private WebViewActivity activity;

    public MailWebChromeClient(WebView webView, WebViewActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /** Android 5.0 以下 */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // This is not an override. Older WebView versions find this method by its name and
        // parameters, so renaming it or changing its signature cuts it off.
        activity.mFileUploadCallbackFirst = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is accepted; acceptType and capture are not used.
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), WebViewActivity.FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        activity.mFileUploadCallbackSecond = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), WebViewActivity.FILECHOOSER_RESULTCODE);
        // Returning true tells WebView that the app handles the request and will invoke
        // filePathCallback.
        return true;
    }
}
