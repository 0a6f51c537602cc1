/*
 * Hosts a web page in a WebView and lets the page supply the content for a share through the Umeng
 * share API. A share button stores the target in share_type and runs the page's
 * shareDataForAndroid() script. The bridge method getShareInfo, exposed to scripts as "Android",
 * receives JSON, builds a ShareAction for the stored target and runs it on the UI thread.
 * share_type is therefore set before the script call and read later. Page-finished and error
 * callbacks toggle the share bar and a reload overlay.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evledex.maillauncher.model.ShareInfo;
import cn.evledex.maillauncher.utils.MailLog;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import mail139.launcher.R;

public class WebShareActivity extends Activity implements View.OnClickListener{

	private WebView webView;
	private final String url = "http://share.example/wap/1702/5008/index.htm";
	private final static String TAG = "WebShareActivity";
	private ImageView btn_share_qq;
	private ImageView btn_share_wx;
	/**
	 * Public so WebAppInterface can read it; null until a share button has been pressed.
	 */
	public SHARE_MEDIA share_type;
	private ImageView btn_back;
	private LinearLayout lay_share;
	private View loadFailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		init();
		webView.loadUrl(url);
		
	}


	private void init() {
		loadFailView = findViewById(R.id.load_fail);
		webView = (WebView) findViewById(R.id.webview);
		btn_share_qq = (ImageView) findViewById(R.id.btn_share_qq);
		btn_share_wx = (ImageView) findViewById(R.id.btn_share_wx);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		lay_share = (LinearLayout) findViewById(R.id.llyt_share);
		btn_share_qq.setOnClickListener(this);
		btn_share_wx.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// JavaScript must be enabled for the javascript: calls in onClick and for the "Android"
		// bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, " load end url = " + url);
				// The share bar is shown only for pages whose URL lacks "index". The start URL
				// contains it, so the bar is hidden after the first load.
				if(url.indexOf("index") == -1){
					lay_share.setVisibility(View.VISIBLE);
				}else{
					lay_share.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading => url = " + url);
				// Returns the default, so the WebView keeps loading the link itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				MailLog.i("test", "onReceivedError1 errorCode: " + errorCode);
				// Every error re-attaches both listeners. Reload retries the failing URL and hides
				// the overlay, and the left image closes the screen.
				loadFailView.setVisibility(View.VISIBLE);
				Button btn_reload = (Button) loadFailView.findViewById(R.id.btn_reload);
				ImageView img_left = (ImageView) loadFailView.findViewById(R.id.img_left);
				img_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				btn_reload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						view.loadUrl(failingUrl);
						loadFailView.setVisibility(View.GONE);
					}
				});
			}
		});
		// The name "Android" is the object name page scripts use to call getShareInfo.
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_share_qq:
			// The target is stored first because getShareInfo reads share_type only when the page
			// calls back.
			share_type = SHARE_MEDIA.QQ;
			webView.loadUrl("javascript:shareDataForAndroid()");
			break;
		case R.id.btn_share_wx:
			share_type = SHARE_MEDIA.WEIXIN;
			webView.loadUrl("javascript:shareDataForAndroid()");
			break;
			case R.id.btn_back:
			onBack();
			break;
		}
		
	}
	
	public static class WebAppInterface {
		WebShareActivity mContext;
		
		WebAppInterface(WebShareActivity c) {
			mContext = c;
		}
		
		@JavascriptInterface
		public void getShareInfo(String json) {
			Log.d(TAG, json);
			final ShareInfo shareInfo = new ShareInfo(json);
			Log.d(TAG, shareInfo.toString());
			// Turns on the share library's global debug flag on every call.
			Config.DEBUG = true;
			UMImage umImage = new UMImage(mContext, shareInfo.imageUrl);
			UMWeb web = new UMWeb(shareInfo.url);
			web.setDescription(shareInfo.description);
			web.setThumb(umImage);
			
			
			final ShareAction share = new ShareAction(mContext)
					.setPlatform(mContext.share_type)
					.withText(shareInfo.text)
					.withMedia(web)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
						}

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							Log.d(TAG, share_media.toString());
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Log.d(TAG, share_media.toString());
							Log.d(TAG, throwable.toString());

						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Log.d(TAG, share_media.toString());
						}
					});
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					share.share();
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}

	
	private void onBack() {
		 // The back button and the back key both step back through WebView history first, and
		 // close the screen only when there is no history left.
		 if (webView.canGoBack()) {  
			 webView.goBack();  
	        } else {  
	           finish();  
	        }  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share API resources tied to this activity.
		UMShareAPI.get(this).release();
	}
}
