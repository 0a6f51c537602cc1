/*
 * Shows and edits the signed-in user's profile: avatar, name, phone number and last login time,
 * with sign-out. The profile is held in mUserInfo, copied from WebViewActivity.mUserInfo on start
 * and copied back after a save succeeds. A new avatar flows from camera or gallery into the system
 * cropper, then to a Base64 upload. Saves and uploads run HTTP requests on new threads and post
 * results to mHandler, which updates the views on the main thread. Name and phone editing happens
 * in fragments stacked in one container; hideAllFragment closes them after a successful save.
 */
package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.common.util.TextUtil;
import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.HttpTask;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.fragment.ExitAppDialogFragment;
import cn.evledex.maillauncher.fragment.NameEditFragment;
import cn.evledex.maillauncher.fragment.PhoneEditFragment;
import cn.evledex.maillauncher.model.UserInfo;
import cn.evledex.maillauncher.request.ImageUploadRequest;
import cn.evledex.maillauncher.request.ModifyUserInfoEntity;
import cn.evledex.maillauncher.utils.FileUtil;
import cn.evledex.maillauncher.utils.ImageLoadUtil;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.view.TakePhotoPopWin;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.sdk.PushManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import mail139.launcher.R;

import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener,
ExitAppDialogFragment.ExitListener{
	
	/**
	 * 姓名和手机号码界面
	 */
	private RelativeLayout rlyt_name;
	/**
	 * Container row for the phone editor; it and rlyt_name open their edit fragments from onClick.
	 */
	private RelativeLayout rlyt_phone;
	/**
	 * Created on first use, then only shown or hidden, so the same instance is reused.
	 */
	private Fragment phoneFragment;
	private Fragment nameFragment;
	private FragmentManager fragmentManager;
	private FrameLayout fragment_edit;

	private ImageView back;
	private ImageView userIcon;	
	private TextView userName;
	private TextView phoneNumber;
	private TextView lastLoginTime;
	public String user_name;
	

	private RelativeLayout rlyt_exit;
	
	/**
	 * Spinner shown in place of userIcon while an upload is in progress; startAni rotates it and
	 * the upload messages stop it.
	 */
	private ImageView upload_progress;
	/**
	 * Request codes for the three picture steps; onActivityResult tells them apart by these
	 * values.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * Type codes passed to getOutputMediaFile; 101 gives "IMG_<time>.jpg" and 102 gives
	 * "IMG_<time>2.jpg".
	 */
	private static final int MEDIA_TYPE_IMAGE1 = 101;
	private static final int MEDIA_TYPE_IMAGE2 = 102;
	/**
	 * File the camera writes to, later handed to the cropper; saved across re-creation in
	 * onSaveInstanceState.
	 */
	private Uri imageUri;
	/**
	 * Cropped avatar from the last crop result, uploaded and then shown on success.
	 */
	private Bitmap mBitmap;
	/**
	 * Working copy of the profile; the views read from it, and a failed save reloads it from the
	 * shared profile.
	 */
	public UserInfo mUserInfo = new UserInfo();
	public String contact;
    /** 消息处理 */
	private static final int MSG_SAVE_SUCCESS = 0x30001;
	private static final int MSG_SAVE_FAIL = 0x30002;
	private static final int MSG_UPLOAD_SUCCESS = 0x30003;
	private static final int MSG_UPLOAD_FAIL = 0x30004;
	/**
	 * Created in a field initializer as the activity is built, so it is bound to the main looper
	 * and handles messages there.
	 */
	protected Handler mHandler = new MyHandler(this);
	
	/**
	 * Holds the activity weakly so a message still queued after the activity goes away cannot keep
	 * it in memory; such a message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<UserInfoActivity> mActivity;

		public MyHandler(UserInfoActivity activity) {
			mActivity = new WeakReference<UserInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserInfoActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Runs on the main thread for all four result codes; this is where request outcomes touch
	 * views.
	 */
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SAVE_SUCCESS:
			// Redraws from mUserInfo, pushes it to the shared profile, then closes the editors, in
			// that order.
			setUserInfo();
			syncUserInfo();
			hideAllFragment();
			break;
		case MSG_SAVE_FAIL:
			// Copies the shared profile back over mUserInfo, undoing any values set on it before
			// the failed save.
			initUserInfo();
			Toast.makeText(UserInfoActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		case MSG_UPLOAD_SUCCESS:
			// Stops the endless rotation started by startAni before hiding the spinner.
			upload_progress.clearAnimation();
			upload_progress.setVisibility(View.GONE);
			// Sets the flag WebViewActivity reads for profile changes, after the new icon URL has
			// been stored by the upload listener.
			WebViewActivity.isUserInfoChange = true;
			userIcon.setVisibility(View.VISIBLE);
			if (mBitmap != null) {
				userIcon.setImageBitmap(mBitmap);
			}
			break;
		case MSG_UPLOAD_FAIL:
			upload_progress.clearAnimation();
			upload_progress.setVisibility(View.GONE);
			userIcon.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		// getOutputMediaFile empties the picture folder, so every new activity deletes photos left
		// by an earlier one; one re-created while the camera is in front keeps its photo's file.
		imageUri = savedInstanceState == null ? null : (Uri) savedInstanceState.getParcelable("imageUri");
		if (imageUri == null) {
			initUri();
		}
		// initUserInfo must run before initView, since initView calls setUserInfo, which reads
		// mUserInfo.
		fragmentManager = getFragmentManager();
		initUserInfo();
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target so a PHOTO_REQUEST_CAREMA result after re-creation crops the
		// file the camera actually wrote.
		outState.putParcelable("imageUri", imageUri);
	}

	/**
	 * Copies only icon URL, name and phone number; other fields of the shared profile are left
	 * alone.
	 */
	private void syncUserInfo() {
		WebViewActivity.mUserInfo.setIconUrl(mUserInfo.getIconUrl());
		WebViewActivity.mUserInfo.setName(mUserInfo.getName());
		WebViewActivity.mUserInfo.setPhoneNumber(mUserInfo.getPhoneNumber());
	}

	/**
	 * Reverse of syncUserInfo, copying the same three fields.
	 */
	private void initUserInfo() {
		mUserInfo.setIconUrl(WebViewActivity.mUserInfo.getIconUrl());
		mUserInfo.setName(WebViewActivity.mUserInfo.getName());
		mUserInfo.setPhoneNumber(WebViewActivity.mUserInfo.getPhoneNumber());
	}
	
	private void initView(){
		back = (ImageView)findViewById(R.id.img_left);
		userIcon = (ImageView)findViewById(R.id.img_user_icon);
		
		findViewById(R.id.rlyt_user_photo).setOnClickListener(this);
		
		upload_progress=(ImageView) findViewById(R.id.img_progress);
		userName = (TextView)findViewById(R.id.tv_name_content);
		phoneNumber=(TextView) findViewById(R.id.tv_user_tel_content);
		lastLoginTime=(TextView) findViewById(R.id.tv_last_login_content);
		
		// Filled once at start-up; it is not refreshed while the screen stays open.
		lastLoginTime.setText(getLastLoginTime());
		rlyt_name=(RelativeLayout) findViewById(R.id.rlyt_name);
		rlyt_phone=(RelativeLayout) findViewById(R.id.rlyt_user_tel);
		
		back.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		rlyt_name.setOnClickListener(this);
		rlyt_phone.setOnClickListener(this);
		
		setUserInfo();
		
		rlyt_exit = (RelativeLayout)findViewById(R.id.rlyt_exit);
		rlyt_exit.setOnClickListener(this);
		
		fragment_edit = (FrameLayout) findViewById(R.id.flyt_edit_page);

	}

	
	/**
	 * Empty fields are skipped, so the view keeps whatever it showed before rather than being
	 * blanked.
	 */
	private void setUserInfo(){
		if(mUserInfo != null){
			if(!StringUtil.isNullOrEmpty(mUserInfo.getIconUrl())){
				MailLog.i("test","IconUrl: "+mUserInfo.getIconUrl());
				ImageLoader.getInstance().displayImage(mUserInfo.getIconUrl(), userIcon, ImageLoadUtil.getImageOptions());
			}
			if(!StringUtil.isNullOrEmpty(mUserInfo.getName())){
				userName.setText(mUserInfo.getName());
			}
			if(!StringUtil.isNullOrEmpty(mUserInfo.getPhoneNumber())){
				phoneNumber.setText(mUserInfo.getPhoneNumber());
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			finish();
			break;

		case R.id.rlyt_user_photo :
			showPopFormBottom();
			break;
		case R.id.img_user_icon :
			showPopFormBottom();
			break;
		case R.id.rlyt_name :
			showNameFragment();
			break;
		case R.id.rlyt_user_tel :
			showPhoneFragment();
			break;
		case R.id.rlyt_exit :
			showExitDialog();
			break;
		// btn1 and btn2 live in the popup, which gets this activity as its listener, so
		// takePhotoPopWin is already set when they fire.
		case R.id.btn1:
			takePhotoPopWin.dismiss();
			takeCameraPhoto();
			break;
		case R.id.btn2:
			takePhotoPopWin.dismiss();
			getImgFromGalley();
			break;
		default:
			break;
		}
	}	
        
    /**
     * 退出应用确认弹窗
     */
	private void showExitDialog() {
		// The dialog calls back doPositiveClick or doNegativeClick through the listener set here.
		ExitAppDialogFragment dialog = new ExitAppDialogFragment();
		dialog.setExitListener(this);
		dialog.show(getFragmentManager(), "exitDialog");
	}
	
	
	@Override
	public void doPositiveClick() {
		exitLogin();		
	}


	/**
	 * Cancelling leaves the session as it is.
	 */
	@Override
	public void doNegativeClick() {
		
	}
	
	
	
	/**
	 * 退出登录
	 */
	private void exitLogin() {
		//删除保存的登录信息
		UserUtils.saveIsLogin(false);
		// Login flags are cleared first, then push is unbound, then cookies go.
		UserUtils.saveIsAutoLogin(false);
		// 停止集成推送消息
		stopPush();
		// stopPush reads its number from CookieConfig, so it must run before this clear.
		CookieConfig.clearCookies();
		
		// 清楚消息栏的所有消息
		clearNotification();
		// Both the local and the shared profile are replaced with empty ones so no screen keeps
		// the old user's data.
		mUserInfo = new UserInfo();
		WebViewActivity.mUserInfo=new UserInfo();
		//清空内存缓存
		ImageLoader.getInstance().clearMemoryCache();
		//清空保存在本地的缓存
		ImageLoader.getInstance().clearDiskCache();
		// finish runs after the application-level logout handling.
		MailLauncherApplication.getInstance().handleLogout();
		finish();
	}
	
	/**
	 * 停止集成推送消息
	 */
	public void stopPush(){
		Log.e("test", "stop push");
		// Falls back to the stored login account when no push number is saved; if both are empty,
		// no unbind happens.
		String pushPhoneNumber = CookieConfig.getUserPushPhoneNumber();
		if (TextUtil.isEmpty(pushPhoneNumber)) {
			pushPhoneNumber = UserUtils.getLoginAccount();
		}
		if (!TextUtil.isEmpty(pushPhoneNumber)) {
			Log.e("test", "stopPush pushPhoneNumber: " + pushPhoneNumber);
			// Flag set before the unbind call starts.
			MailLauncherApplication.isPushUnbinding = true;
			PushManager.getInstance(this).unBindUid(pushPhoneNumber);
		}
	}
	
	/**
	 * 清楚消息栏的所有消息
	 */
	public void clearNotification() {
		NotificationUtil.getInstance()
				.init(UserInfoActivity.this).cancelAll();
	}
	/**
	 * 获取上次登录的时间
	 */
    public  String getLastLoginTime(){
    	String lastLoginTime="";
    	if (!StringUtil.isNullOrEmpty(UserUtils.getLoginTime())) {
    		// The stored value is parsed as milliseconds since the epoch; for example "0" formats
    		// as the epoch in the device's time zone, shown as "yyyy-MM-dd HH:mm:ss".
    		long longTime = Long.parseLong(UserUtils.getLoginTime());
    		
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			lastLoginTime=dateFormat.format(new Date(longTime));
		}
    	
    	return lastLoginTime;
    }
    /**
     * 显示编辑手机号码的碎片
     */
	private void showPhoneFragment() {

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// First call adds the fragment into flyt_edit_page; later calls just show the instance
		// hidden by hideAllFragment.
		if (phoneFragment == null) {

			phoneFragment = new PhoneEditFragment();

			fragmentTransaction.add(R.id.flyt_edit_page, phoneFragment);
		} else {
			fragmentTransaction.show(phoneFragment);
		}
		fragmentTransaction.commit();
	}

	/**
	 * 显示编辑姓名的碎片
	 */
	private void showNameFragment() {

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// Same add-once, show-afterwards pattern as showPhoneFragment.
		if (nameFragment == null) {
			nameFragment = new NameEditFragment();

			fragmentTransaction.add(R.id.flyt_edit_page, nameFragment);
		} else {
			fragmentTransaction.show(nameFragment);
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * 隐藏所有的碎片
	 */
	public void hideAllFragment() {

		// Hides rather than removes, so the next show reuses the same fragment instances.
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		
		if (phoneFragment != null) {
			fragmentTransaction.hide(phoneFragment);
		}
		if (nameFragment != null) {
			fragmentTransaction.hide(nameFragment);
		}
		fragmentTransaction.commit();
	}
	
	/**
	 * Without a network nothing is sent and no message is posted, so the editor stays open.
	 * Success means the reply contains "Operate successful"; anything else, a null reply too, fails.
	 */
	public void saveUserInfo(Context context,UserInfo uInfo){
		MailLog.i("test","saveUserInfo");
		if (NetManager.isNetAvailable(context)) { 
			ModifyUserInfoEntity modifyEntity = new ModifyUserInfoEntity(
					context, new HttpResponseListener(){

						@Override
						public void onReceive(HttpResponse response) {
			                
							// On success the handler syncs mUserInfo to the shared profile; the
							// reply text is only searched for the phrase, not parsed.
							String receiverData = response.responseData;
							MailLog.i("test","receiverData: "+receiverData);
							if (receiverData != null) {								
								if (receiverData.contains("Operate successful")) {
									mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
								}else{
									mHandler.sendEmptyMessage(MSG_SAVE_FAIL);
								}
								
								
							} else {
								mHandler.sendEmptyMessage(MSG_SAVE_FAIL);
							}
						}
						
					});
			
			// The data to send is set through a static setter before the task runs, so two saves
			// in flight would share it.
			ModifyUserInfoEntity.setUserInfo(uInfo);
			final HttpTask task = new HttpRequestTask(
					modifyEntity);
			// The blocking request runs on a new thread; the listener reaches the UI only through
			// mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					task.execute();
				}
			}).start();

		}
		
		
	}
	

	/**
	 * 上传用户头像到服务器
	 */
	public void uploadUserIcon(Context context,Bitmap bitmap) {
		MailLog.i("test", "UploadUserIcon");
		
		if (NetManager.isNetAvailable(context)) { 
			// The image is set through a static setter before the request is built, as a PNG
			// encoded by bitmaptoString.
			ImageUploadRequest.setBase64Image(bitmaptoString(bitmap));
			ImageUploadRequest iRequest = new ImageUploadRequest(context,
					new HttpResponseListener() {

						@Override
						public void onReceive(HttpResponse response) {

							String receiverData = response.responseData;
							// Fixed prefix; the server's "msg" value is appended to it to form the
							// new icon URL.
							String imgUrl = "http://images.mailhost.example"; 
							MailLog.i("test", "receiverData: " + receiverData);
							if (receiverData != null) {
								try {
									JSONObject json = new JSONObject(
											receiverData);
									if (json.has("code")) {
										// Only code "S_OK" counts as success; a missing code,
										// another code, a JSON parse error or a null reply all
										// post MSG_UPLOAD_FAIL.
										if ("S_OK".equals(json.getString("code"))) {
											if (json.has("msg")
													&& !StringUtil
															.isNullOrEmpty(json
																	.getString("msg"))) {
										     imgUrl += json.getString("msg");
											} else {
												// S_OK with no "msg" keeps the current shared URL
												// while still reporting success and showing the new
												// bitmap.
												imgUrl = WebViewActivity.mUserInfo.getIconUrl();
											}
											// Both profiles take the new URL, so a later save
											// does not bring back the old one.
											mUserInfo.setIconUrl(imgUrl);
											WebViewActivity.mUserInfo.setIconUrl(imgUrl);
											mHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
										}else{
											mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
										}
									} else {
										mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
									}
								} catch (Exception e) {
									mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
								}
							} else {
								mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
							}

						}
					});
			final HttpTask task = new HttpRequestTask(
					iRequest);
			new Thread(new Runnable() {
				@Override
				public void run() {
					task.execute();
				}
			}).start();
		} else {
			// With no network the fail message is posted at once, which restores the icon hidden
			// by showImage.
			mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
		}
		

	}
	/**
	 * PNG is lossless, so the quality 100 has no effect; NO_WRAP keeps the Base64 on one line
	 * without line breaks.
	 */
	public String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 压缩位图
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// 转换为字节数组
		byte[] byteArray = baos.toByteArray();
		return Base64.encodeToString(byteArray,
				Base64.NO_WRAP);
	}
		
 @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Cancelled or failed steps are ignored, leaving the current avatar unchanged.
	if (resultCode == RESULT_OK) {// 说明获取照片成功
		switch (requestCode) {
		case PHOTO_REQUEST_CAREMA:
			// The camera returns no bitmap here (return-data false), so the crop reads the photo
			// from imageUri.
			cropImg(imageUri);
			
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				Uri uri = data.getData();
				cropImg(uri);
			}
			break;
		case PHOTO_REQUEST_CUT:
			MailLog.i("test", "PHOTO_REQUEST_CUT: 3");
			if (data != null) {
		   
			 // The cropper returns the bitmap inline because cropImg asks for return-data; a null
			 // intent skips the upload.
			 mBitmap = data.getParcelableExtra("data");
			 showImage();
			}
			break;
		}
	}
}	
	 /**
	  * Replaced on each showPopFormBottom call; onClick dismisses it before starting the camera or
	  * gallery.
	  */
	 private TakePhotoPopWin takePhotoPopWin;
		/**
		 * 显示头像修改选择菜单
		 */
		public void showPopFormBottom() {
			// The activity is passed as the click listener, so btn1 and btn2 clicks arrive in
			// onClick.
			takePhotoPopWin = new TakePhotoPopWin(UserInfoActivity.this,this);
			// 显示窗口
			takePhotoPopWin.showAtLocation((View) findViewById(R.id.main_view),
					Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	    /**
         * 截取图片
         * @param uri 输入图片路径
         */
	public void cropImg(Uri uri) {
		MailLog.i("test", "cropImg begin");
		// 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// aspectX, aspectY :截图框比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY ：剪切图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * 调用照相机拍照并获取照片
	 */
	private void takeCameraPhoto() {
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The photo goes to imageUri through EXTRA_OUTPUT, and onActivityResult crops that file.
		intent.putExtra("return-data", false);
		// 将拍照结果保存至imageUri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

	}
	
	/**
	 * 从图库中获取图片
	 */
	private void getImgFromGalley() {
		// Lets the user pick any image; its content URI arrives in the result intent's data.
		Intent intent = new Intent(
				Intent.ACTION_PICK);

		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	private void showImage() {
		MailLog.i("test", "showImage");
		try {
			// Swaps the icon for the spinner before uploading; an exception posts MSG_UPLOAD_FAIL,
			// which swaps them back.
			upload_progress.setVisibility(View.VISIBLE);
			userIcon.setVisibility(View.GONE);
			startAni();
			uploadUserIcon(this,mBitmap);
		} catch (Exception e) {

			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
		}

	}
	
	    /**
	     * 启动动画
	     */
	    private void startAni() {
			// One full turn about the view's center every 2000 ms, at linear speed, repeated until
			// the handler clears it.
			RotateAnimation rotate = new RotateAnimation(0f, 360f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setInterpolator(new LinearInterpolator());

			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setFillAfter(true);
			rotate.setDuration(2000);
			rotate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			upload_progress.startAnimation(rotate);
		}
		
		private void initUri() {
			// May leave imageUri null when the picture folder cannot be created.
			imageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE1);
		}

		/**
		 * Create a file Uri for saving an image or video
		 */
		private static Uri getOutputMediaFileUri(int type) {
			File file = getOutputMediaFile(type);
			// Passes on null from getOutputMediaFile instead of wrapping it.
			return file == null ? null : Uri.fromFile(file);
		}
	 
	    /**
	     * Create a File for saving an image or video
	     */
	    private static File getOutputMediaFile(int type) {
	        File mediaFile = null;
	        // To be safe, you should check that the SDCard is mounted
	        // using Environment.getExternalStorageState() before doing this.
	 
	        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	        		Environment.DIRECTORY_PICTURES),"Mail139Light");
	     
	        // Create the storage directory if it does not exist
	        if (!mediaStorageDir.exists()) {
	            // Returns null when the folder cannot be created; callers then get a null URI.
	            if (!mediaStorageDir.mkdirs()) {
	               
	                return null;
	            }
	        }
	        FileUtil.cleanFolder(mediaStorageDir);
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        // Only the two media type codes build a file; any other value returns null.
	        if (type == MEDIA_TYPE_IMAGE1){
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	            		"IMG_"+ timeStamp + ".jpg");
	        }
	       
	        if (type == MEDIA_TYPE_IMAGE2){
	            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	            		"IMG_"+ timeStamp + "2.jpg");
	        }
	     
	        
	        return mediaFile;
	    }
		

}
