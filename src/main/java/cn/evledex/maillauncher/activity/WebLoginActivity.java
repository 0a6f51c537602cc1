/*
 * Shows the mailbox address that a scanned QR code will log in as and, on confirmation, asks
 * UMCSDK to confirm the QR login for the uuid carried by the launching intent. The OK click checks
 * the network, shows a progress dialog and calls qrCodeConfirm. The SDK callback posts a message
 * to MyHandler, which passes it to handleMessage on this activity. handleMessage closes the
 * progress dialog and then either finishes every activity tracked by MailLauncherApplication or
 * opens a one-button message dialog. Callers must set the uuid with putExtra so onCreate can read
 * it.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.CustomerEventUtils;
import cn.evledex.maillauncher.utils.LoginUtilDisp;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.QustomDialogBuilder;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.view.LoadingDialog;

import com.chinaMobile.smsmm.MobileAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import mail139.launcher.R;
import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;

/**
 * 通过通商扫描二维码登录时的界面
 * 
 */
public class WebLoginActivity extends Activity implements View.OnClickListener{
	
	static final String TAG = "WebLoginActivity";
	
	static final String EXA_UUID = "uuid";
	public static final int RESULT_RESCAN = 0x100;
	
	/**
	 * Codes are built by OR-ing a bit with a small number, e.g. 1 << 16 | 2 = 65538 and 1 << 16 |
	 * 5 = 65541; handleMessage switches on them, so every code must stay distinct.
	 */
	private static final int MSG_DISMISS_LOGINDIALOG = 1 << 16 | 2;
	private static final int MSG_DISMISS_LOGINDIALOG_ON_SUCCESS = 1 << 16 | 5;
	
	/**
	 * 1 << 4 = 16 and 1 << 4 | 1 = 17 are the two outcomes LoginWebReceiver posts.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1 << 4;
	private static final int MSG_LOGIN_FAILED = 1 << 4 | 1;	
	private static final int MSG_UNREADMAIL_QUERY_SUCCESS = 1 << 17 | 1;
	private static final int MSG_LOGIN__AUTH_OUT = 1 << 17 | 3;
	private static final int NO_FIND_DEFAULT_BROWSER = 1 << 17 | 2;
	private LoadingDialog progressDialog;
	private String uuid;
	private String account;
	private String password;
	private String phoneNumberAccount; //短信登录时，保存的手机号
	private String umcAutoLoginNumber;//通过手机联合登录时，保存的手机号
	private String loginType;//判断用户登录账号类型，是正常邮箱登录还是短信登录，或者通商登录自动登录139所用手机号
	private TextView mBtnCancel;
	private Button mBtnOK;
	private TextView mTextMail;
	
	/**
	 * Built at field initialisation so it already exists when onCreate hands it to LoginUtilDisp.
	 * MyHandler keeps only a weak reference, so queued messages do not hold a destroyed activity
	 * in memory.
	 */
	protected Handler mHandler = new MyHandler(this);
	Dialog mDialog=null;

	private LoginUtilDisp mLoginUtilDisp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_scan_activity_qrcode_loginweb);
		MailLauncherApplication.getInstance().addActivity(this);
		// All three account values are read before initViews, which picks one of them according to
		// loginType.
		account = UserUtils.getUserAccount();
		phoneNumberAccount = UserUtils.getPhoneAccount();
		password = UserUtils.getUserPassword();
		umcAutoLoginNumber = UserUtils.getUmcPhoneNumber();
		loginType=UserUtils.getAccoutLoginWay();
		initTopBar();
		// Null if the starter did not use putExtra; the value is passed unchanged to
		// qrCodeConfirm.
		uuid = getIntent().getStringExtra(EXA_UUID);
		mLoginUtilDisp =new LoginUtilDisp(mHandler,this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobileAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobileAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		dismissDialog();
	
	}
	
	protected void initViews() {
		mBtnCancel = (TextView)findViewById(R.id.cx_btn_cancel);
		mBtnCancel.setOnClickListener(this);

		mTextMail = (TextView) findViewById(R.id.text_mail);
		// The label appends @139.com to the SMS phone number, the unified-login phone number, or
		// the plain account; an unknown or null loginType falls through to the plain account.
		if(MainActivity.LOGIN_WAY_BY_SMSPWD.equals(loginType)){
			mTextMail.setText(phoneNumberAccount + "@139.com");
		}else if(MainActivity.LOGIN_WAY_BY_PHONENUMBER.equals(loginType)){
			mTextMail.setText(umcAutoLoginNumber + "@139.com");
		}else{
			mTextMail.setText(account + "@139.com");
		}

		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnOK.setOnClickListener(this);
	}
	
	private void  initTopBar() {
		TextView mLabel=(TextView)findViewById(R.id.label);
		RelativeLayout topBarlayout=(RelativeLayout) findViewById(R.id.cx_scan_topbar_layout);
		topBarlayout.setBackgroundResource(R.drawable.scan_topbar_bg_color);
		View leftbtn=findViewById(R.id.left);
		leftbtn.setBackgroundResource(R.drawable.a_scan_result_topbar_bg);
		View rightbtn=findViewById(R.id.right);
		rightbtn.setVisibility(View.INVISIBLE);
		mLabel.setText(R.string.a_scan_result);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			CustomerEventUtils.onClickEvent(this, CustomerEventUtils.CONFIRMLOGIN);
			
			// When offline the SDK is not called. The error text goes through the handler as
			// MSG_LOGIN__AUTH_OUT, so the dialog opens with dismissOnly true and the user stays on
			// this screen to retry.
			if (!NetManager.isNetAvailable(this)) {
				Message msg = Message.obtain();
				msg.obj = getString(R.string.msg_net_invaliable);
				msg.what =  MSG_LOGIN__AUTH_OUT;
				mHandler.sendMessage(msg);
				Log.d(TAG, "network is failed");
			}else{
				// The progress dialog stays up until handleMessage receives a result.
				showLoginProgressDialog();
				requestLoginWeb(uuid);
			}
			break;
			
		case R.id.cx_btn_cancel:
			CustomerEventUtils.onClickEvent(this, CustomerEventUtils.CANCELLOGIN);
			// Cancel closes every activity registered with the application, including this one
			// (added in onCreate).
			MailLauncherApplication.getInstance().finishActivities();
			break;
		}
	}
	
	public static void putExtra(Intent intent,String uuid){
		intent.putExtra(EXA_UUID, uuid);
	}
	
	private static class MyHandler extends Handler {
		private final WeakReference<WebLoginActivity> mActivity;
		
		public MyHandler(WebLoginActivity activity) {
			mActivity = new WeakReference<WebLoginActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message message) {
			// Null once the activity has been garbage-collected, and the message is then dropped.
			WebLoginActivity activity = mActivity.get();
			if(activity != null) {
				activity.handleMessage(message);
			}
		}
		
	}

	protected void handleMessage(Message msg) {
		switch (msg.what) {		
		case MSG_LOGIN_SUCCESS:
			//邮箱登录成功
			dismissLoginProgressDialog();
			MailLauncherApplication.getInstance().finishActivities();
			break;
		case MSG_UNREADMAIL_QUERY_SUCCESS:
			// This case, MSG_LOGIN__AUTH_OUT and MSG_DISMISS_LOGINDIALOG call toString on msg.obj,
			// so their senders must set obj.
			mLoginUtilDisp.showUnreadMailNotification(msg.obj.toString());
			dismissLoginProgressDialog();
			break;
		case MSG_LOGIN_FAILED:
			dismissLoginProgressDialog();
			// dismissOnly is false, so pressing the dialog button finishes this screen and the
			// user has to scan a fresh code.
			showQustomDialog(getString(R.string.a_scan_qrcode_invalid_refresh), false);			
			break;
		case MSG_LOGIN__AUTH_OUT:
			dismissLoginProgressDialog();
			showQustomDialog(msg.obj.toString(), true);			
			break;			
		case NO_FIND_DEFAULT_BROWSER:
			dismissLoginProgressDialog();
			showQustomDialog(getString(R.string.check_browser),false);
			break;
		case MSG_DISMISS_LOGINDIALOG:
			dismissLoginProgressDialog();
			showQustomDialog(msg.obj.toString(), false);
			break;
		case MSG_DISMISS_LOGINDIALOG_ON_SUCCESS:
			MailLauncherApplication.getInstance().finishActivities();
			dismissLoginProgressDialog();
			break;
		}
	}

	class LoginWebReceiver implements  CallbackQrCodeConfirm {

		@Override
		public void onCallback(boolean result, String errorCode, String data, String message) {
			MailLog.i("test", "errorCode: " + errorCode);
			// A true result or error code "803" both count as success; anything else, including a
			// null code, is a failure. Posting through mHandler delivers the outcome on the
			// handler's thread, not the callback's.
			if(result || "803".equals(errorCode)){
				WebLoginActivity.this.mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			}else{
				WebLoginActivity.this.mHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
			}
		}
	}

	private void requestLoginWeb(final String uuid){
		// uid and passid are read from CookieConfig at each confirmation rather than cached in
		// onCreate.
		String uid = CookieConfig.getUid();
		String passid = CookieConfig.getPassid();
		UMCSDK.getInstance().qrCodeConfirm(this, passid, uid, uuid, true, new LoginWebReceiver());
	}
	private void showLoginProgressDialog(){
		// Skipped while finishing so no dialog opens on a closing window. A single LoadingDialog
		// is created once and reused on repeated clicks.
		if(!this.isFinishing()){
			if(progressDialog == null){
				progressDialog = new LoadingDialog(this, "正在登录...");
			}
			progressDialog.show();
		}
	}
	
	private void dismissLoginProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden, so every handler
		// branch can call it unconditionally.
		if(progressDialog!=null &&progressDialog.isShowing()){
			 progressDialog.dismiss();
		}
	}
	
	public void showQustomDialog(String message,final boolean dismissOnly){
		String btnStr=this.getString(R.string.a_scan_cannel);
		// Each call builds a new dialog and overwrites mDialog, so dismissDialog reaches only the
		// most recent one.
		mDialog=new QustomDialogBuilder(this, true).setMessage(message)
		.setPositiveButton(btnStr, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dismissOnly){
					 dismissDialog();
				}else{
					finish();
				}
			
					
			}
		}).showDialog();
		
		
	}
	
    //覆盖返回事件,点击返回键返回
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key finishes the screen; repeat events go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
    
	public void dismissDialog() {
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
}
