/*
 * Shows a modal captcha dialog that fetches a captcha image and agent id through CodeImageLoader
 * each time show() is called, after clearing the input. Loader callbacks only store the results
 * and post a message to uiHandler, which sets the image on the handler's thread. The refresh text
 * fetches a new captcha. Confirm passes the agent id and the typed code to
 * VerifyCallback.onConfirm and closes the dialog. Cancel and back both report onCancel.
 */
package cn.evledex.maillauncher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.common.util.TextUtil;
import cn.evledex.maillauncher.account.CodeImageLoader;
import cn.evledex.maillauncher.utils.NetManager;

import mail139.launcher.R;

public class MsgPasswordDialog extends Dialog implements View.OnClickListener{
	
	private static final String TAG = "MsgPasswordDialog";
	private Context context;
	private Activity activity;
	
	private TextView refreshText;
	private ImageView captchaImage;
	private EditText codeInput;
	private TextView tipsText;
	private Button confirmButton;
	private Button cancelButton;
	
	/**
	 * Private message codes for uiHandler; load results reach the UI only as these two what
	 * values.
	 */
	private static final int MSG_LOAD_SUCCESS = 0x00900001;
	private static final int MSG_LOAD_ERROR = 0x00900002;
	private Bitmap captchaBitmap;
	private String agentId;
	private String inputCode;
	private VerifyCallback callback;
	
	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
	 * touches outside the dialog do not close it.
	 */
	public MsgPasswordDialog(Context context, VerifyCallback callback) {
		super(context, R.style.dialogVerify);
		this.context = context;
		this.activity = (Activity) context;
		this.callback = callback;
	    setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_msgpassword);
		initViews();
	}
	
	@Override
	public void show() {
		// super.show() comes first because a dialog's onCreate, and so initViews, runs on its
		// first show; before that codeInput is still null.
		super.show();
		codeInput.setText("");
		loadCaptcha();
	}
	
	private void initViews(){
		refreshText = (TextView) findViewById(R.id.txt_refresh_valifycodepic);
		captchaImage = (ImageView) findViewById(R.id.img_valifycodepic);
		codeInput = (EditText) findViewById(R.id.edt_msgvalifycode);
		confirmButton = (Button) findViewById(R.id.btn_affirmButton);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		refreshText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		tipsText = (TextView) findViewById(R.id.txt_tips);
		tipsText.setText(Html.fromHtml("将你认为正确答案前的<font color=\"#ff7f01\">字母或数字</font>填入框中"));
	}
	
	/**
	 * Created without a Looper argument, the handler is bound to the thread that constructs the
	 * dialog, so the loader callbacks hand view updates to it instead of touching views
	 * themselves.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_SUCCESS:
				showCaptcha();
				break;
				
			case MSG_LOAD_ERROR:
				showErrorCaptcha();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void showCaptcha(){
		captchaImage.setImageBitmap(captchaBitmap);
	}
	
	private void showErrorCaptcha(){
		captchaImage.setImageResource(R.drawable.verifycode);
	}
	
	
	private void loadCaptcha(){
		// With no network only a toast appears, and the previous image and agentId stay as they
		// were.
		if (!NetManager.isNetAvailable(context)) {
			Toast.makeText(context, R.string.msg_net_invaliable, Toast.LENGTH_SHORT).show();
		} else {
			CodeImageLoader loader = CodeImageLoader.create(new CodeImageLoader.ImageCallback() {
				
				@Override
				public void onSuccess(String agent, Bitmap captcha) {
					// agentId is stored before the message is sent, so a later confirm passes the
					// id that belongs to the image being shown.
					agentId = agent;
					captchaBitmap = captcha;
					uiHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
					Log.d(TAG, "agentid:" + agentId);
				}
				
				@Override
				public void onError(String msg) {
					uiHandler.sendEmptyMessage(MSG_LOAD_ERROR);
					Log.d(TAG, "errorMsg:" + msg);
				}
			});
			
			loader.loadImageAsync();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_refresh_valifycodepic:
			loadCaptcha();
			break;
			
		case R.id.btn_cancel:
			callback.onCancel();
			dismiss();
			break;
			
		case R.id.btn_affirmButton:
			inputCode = codeInput.getText().toString();
			// An empty code keeps the dialog open with a toast. Otherwise agentId is passed as it
			// stands, which is null if no load has succeeded yet.
			if (TextUtil.isEmpty(inputCode)) {
				Toast.makeText(context, "未输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				callback.onConfirm(agentId, inputCode);
				dismiss();
			}
			break;

		default:
			break;
		}
	}
	
	public interface VerifyCallback{
		public void onConfirm(String agentid, String code);
		public void onCancel();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() cancels the dialog and then the callback is told, the same as with
		// the cancel button.
		super.onBackPressed();
		callback.onCancel();
	}
}
