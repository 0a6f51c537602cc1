/*
 * Builds a share sheet that slides up from the bottom of the screen and turns each tap into one
 * sharing action. The WeChat and QQ items only pass a SHARE_MEDIA value to the registered
 * CallBack, which does the real sharing. The SMS item opens a messaging app with the share text.
 * The mail item loads the webmail compose page in the hosting WebViewActivity. The dialog closes
 * after every tap.
 */
package cn.evledex.maillauncher.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.webview.MailWebViewClient;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import mail139.launcher.R;

/**
 * 邮箱分享
 */
public class MailShareDialogUtil implements View.OnClickListener
{
	private final String TAG = "SettingShareDialogUtil";

	private String shareTitle = "";
	private String shareContent = "";
	private String shareUrl = "https://www.pgyer.com/YOUR_APP_ID";

	/**
	 * Kept so the SMS intent can be started from the host, even when the rest of the setup is
	 * skipped.
	 */
	private Context context;
	private Dialog dialog;
	private LinearLayout layoutWxFriend;
	private LinearLayout layoutWxCircle;
	private LinearLayout layoutQqFriend;
	private LinearLayout layoutPhoneMsg;
	private LinearLayout layoutMail;
	private Button btnCancel;
	private CallBack callBack;
	/**
	 * Set only when the host is a WebViewActivity; when it is null, the mail item does nothing
	 * except close the dialog.
	 */
	private WebViewActivity activity;

	/**
	 * Stores the text as the tag of the WeChat-friend item. It is ignored when the views were
	 * never built.
	 */
	public void setTag(String shareMessage) {
		if (layoutWxFriend != null)
			layoutWxFriend.setTag(shareMessage);
	}

	public String getTag() {
		// Returns "" when the layout was never built; otherwise it returns whatever setTag stored,
		// which is null if setTag was never called.
		return layoutWxFriend == null ? "" : (String) layoutWxFriend.getTag();
	}

	public MailShareDialogUtil(Context context) {
		this.context = context;
		// With a non-Activity context the setup stops here, leaving dialog and all views null, so
		// show, dismiss and setTag only work for an Activity host.
		if (!(context instanceof Activity)) {
			Log.d(TAG, "context must be an activity");
			return;
		}
		if (context instanceof WebViewActivity) {
			activity = (WebViewActivity) context;
		}
		// Read once here; this title and content feed both the SMS body and the mail compose call.
		shareTitle = context.getString(R.string.share_title);
		shareContent = context.getString(R.string.share_content);
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.mail_share_view, null);
		layoutWxFriend = (LinearLayout) view.findViewById(R.id.layout_wx_friend);
		layoutWxFriend.setOnClickListener(this);
		layoutWxCircle = (LinearLayout) view.findViewById(R.id.layout_wx_circle);
		layoutWxCircle.setOnClickListener(this);
		layoutQqFriend = (LinearLayout) view.findViewById(R.id.layout_qq_friend);
		layoutQqFriend.setOnClickListener(this);
		layoutPhoneMsg = (LinearLayout) view.findViewById(R.id.layout_phone_msg);
		layoutPhoneMsg.setOnClickListener(this);
		layoutMail = (LinearLayout) view.findViewById(R.id.layout_mail);
		layoutMail.setOnClickListener(this);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		dialog.setContentView(view);
		Window mWindow = dialog.getWindow();
		mWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// The sheet is 40 pixels narrower than the display, so a 1080-pixel-wide screen gives a
		// 1040-pixel sheet.
		lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - 40;
		mWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		// The WeChat and QQ items do nothing but close the dialog when no CallBack has been set.
		switch (view.getId())
		{
			case R.id.btn_cancel: // 取消
				dismiss();
				break;
			case R.id.layout_wx_friend: // 微信好友
				if (callBack != null) {
					callBack.share(SHARE_MEDIA.WEIXIN);
				}
				break;
			case R.id.layout_wx_circle: // 微信朋友圈
				if (callBack != null) {
					callBack.share(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				break;
			case R.id.layout_qq_friend: // qq好友
				if (callBack != null) {
					callBack.share(SHARE_MEDIA.QQ);
				}
				break;
			case R.id.layout_phone_msg: // 手机短信
				shareThroughPhoneMsg(shareContent);
				break;
			case R.id.layout_mail: // 邮件
				shareThroughMail(shareContent);
				break;
		}
		// Runs after every branch, so a cancel tap or the mail path (which already closed the
		// dialog) calls dismiss a second time.
		dismiss();
	}

	/**
	 * 通过邮件分享给好友
	 */
	private void shareThroughMail(String contentText) {
		writeMail(contentText);
	}

	private void writeMail(String shareContent) {
		if (activity != null) {
			dismiss();
			// Both flags are set before the settings fragment is hidden and the compose page is
			// loaded.
			MailWebViewClient.isBack = true;
			activity.isShareMailPage = true;
			activity.hideSetFragment();
			activity.mCurrentWebView.clearHistory();
			// The title and content are placed inside single-quoted JavaScript string literals
			// passed to T.preSetCompose.
			String shareMailProtocol = "javascript:window.localStorage.setItem('____fromLightVersion', 'about');T.preSetCompose('"
					+ shareTitle
					+ "', '"
					+ shareContent
					+ "',[''])";
			// The script is not run here. It is kept as a tag on the current WebView under
			// compose_params_key, then the compose page is loaded with the session sid from
			// CookieConfig.
			activity.mCurrentWebView.setTag(R.id.compose_params_key, shareMailProtocol);
			activity.loadNewUrl("https://webmail.example/html/compose.html?sid=" + CookieConfig.getSid());
		}
	}

	/**
	 * 分享至手机短信
	 */
	private void shareThroughPhoneMsg(String message) {
		// smsto: has no recipient, so the user picks one; the text travels in the sms_body extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", message);
		intent.setType("vnd.android-dir/mms-sms");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有短信应用（如平板）时不发短信
		}
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Receives the chosen platform (WEIXIN, WEIXIN_CIRCLE or QQ); the implementer performs the
	 * share.
	 */
	public static interface CallBack {
		public void share(SHARE_MEDIA shareType);
	}
}
