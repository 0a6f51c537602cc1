/*
 * Shows a loading screen with a spinning progress image while it takes the user through runtime
 * permissions, an account fetch and overlay permission, then starts the floating window service
 * and closes itself. onCreate, onRequestPermissionsResult, the retry button and onResume all lead
 * into two paths. checkSimAndRequest overwrites stored login info with empty strings when the
 * SIM's IMSI changed, then fetches the account from the server after a 500 ms delay.
 * startFloatWindow starts the service and finishes after one second. The succeeded flag is shared
 * by every path and is saved through SdkStateManager in finish. showProgress and showError switch
 * the same views, and the retry button reads infoText to choose which path to run again.
 */
package cn.evledex.automail.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.automail.account.MailAccountManager;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.data.SdkStateManager;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.net.interfaces.RequestCallback;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.RomChecker;
import cn.evledex.automail.utils.FloatWindowHelper;
import cn.evledex.automail.utils.OverlayPermissionUtil;
import cn.evledex.automail.utils.ResourceUtil;
import cn.evledex.automail.utils.ImsiReader;
import cn.evledex.automail.utils.PreferenceHelper;
import cn.evledex.automail.utils.DeviceUtil;
import cn.evledex.automail.utils.NetworkUtil;

import java.lang.reflect.Field;

/**
 * SDK加载界面
 * 
 */
@TargetApi(19)
public class PrepareActivity extends BaseActivity implements OnClickListener
{

    /**
     * Prefix for the log lines written in checkSimAndRequest.
     */
    private static String logTag = "PrepareActivity";

    private ImageView     progressImage;
    private TextView      progressNumText;
    private TextView      warningInfoText;
    private ImageView     warningIcon;

    private Button        retryButton;
    /**
     * Id resolved by name through ResourceUtil and kept so onClick can match the clicked view
     * against it.
     */
    private int           retryButtonId;
    
    private Button        cancelButton;
    private int           cancelButtonId;

    private TextView      infoText;
    /**
     * Text shown when a permission is denied; onClick compares infoText with it to tell a
     * permission failure from a network failure, so it must differ from the other error strings.
     */
    private static String permissionTip;
    /** sdk初始化是否成功 */
    private boolean       succeeded    = true;
    /** 浮窗是否已启动 */
    private boolean       floatWindowStarted = false;

    /**
     * Current spinner; set to null by showError and finish, and replaced by a new instance on
     * every showProgress.
     */
    private RotateAnimation progressAnimation;
    
    /**
     * Continues the flow after the system permission dialog for request codes 1001 and 1002; other
     * codes are ignored, and only grantResults[0] is checked in either case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {//授权成功
                    // A true return means another permission request is out, so this branch does
                    // nothing and the flow waits for that request's result; false means nothing is
                    // left to ask.
                    if(!GrantPermissionUtil.requestStoragePermission(PrepareActivity.this))
                    {
                        succeeded = true;
                        // 如果邮箱尚未添加，通过本机号码向服务器请求邮箱账号
                        if (MailAccountManager.getInstance().isAccountEmpty(PrepareActivity.this))
                        {
                            checkSimAndRequest(PrepareActivity.this);
                        }
                        else
                        {
                            // With an account present, the float window needs overlay permission;
                            // if it is missing, GrantPermissionUtil first asks the user to
                            // confirm.
                            if(GrantPermissionUtil.isOverlayGranted(getApplicationContext()))
                            {
                                startFloatWindow(this);
                            }
                            else
                            {
                                GrantPermissionUtil.requestOverlayPermission(this, new GrantPermissionUtil.OnConfirmResult()
                                {
                                    @Override
                                    public void confirmResult(boolean confirm)
                                    {
                                        if(confirm)
                                        {
                                            if(DeviceUtil.isAboveMarshmallow())
                                            {
                                                try
                                                {
                                                    // The settings action is read by reflection from
                                                    // Settings.ACTION_MANAGE_OVERLAY_PERMISSION; any
                                                    // failure here is only logged, and no error is
                                                    // shown.
                                                    Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                                    String action = field.get(null).toString();
                                                    Intent intent = new Intent(action);
                                                    // NEW_TASK lets the settings screen open as its own
                                                    // task.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // The package URI opens the overlay setting for this
                                                    // app rather than the general list.
                                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                                    // When the user comes back from settings, onResume
                                                    // sees the granted overlay and starts the float
                                                    // window.
                                                    startActivity(intent);
                                                }
                                                catch (Exception e)
                                                {
                                                    AppLog.log(Log.getStackTraceString(e));
                                                }
                                            }
                                            else
                                            {
                                                // Below Marshmallow the settings page is opened
                                                // through OverlayPermissionUtil instead.
                                                OverlayPermissionUtil.openOverlaySettings(PrepareActivity.this);
                                            }
                                        }
                                        else
                                        {
                                            AppLog.log("user manually refuse OVERLAY_PERMISSION");
                                            // Declining shows the overlay error with retry and
                                            // cancel; retry then runs checkSimAndRequest because
                                            // infoText no longer equals permissionTip.
                                            showError(getString(ResourceUtil.getResId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                else
                {//没有授予权限，显示错误提示
                    // succeeded is false so a later finish records failure; showError puts
                    // permissionTip into infoText, which makes retry ask for the permission again.
                    succeeded = false;
                    showError(permissionTip);
                }
                break;
            // Unlike 1001, this case does not call requestStoragePermission again, and it calls
            // startFloatWindow without the overlay check.
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {//授权成功
                    succeeded = true;
                    if (!MailAccountManager.getInstance().isAccountEmpty(PrepareActivity.this))
                    {
                        startFloatWindow(PrepareActivity.this);
                    }
                    else
                    {
                        checkSimAndRequest(PrepareActivity.this);
                    }
                }
                else
                {
                    succeeded = false;
                    showError(permissionTip);
                }
                break;
        }
    }

    private void initHook(Context context)
    {
    }

    /**
     * Order matters: permissionTip is loaded and the views are bound, which also starts the
     * spinner, before any branch can call showError.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        AppLog.log("PrepareActivity onCreate");

        initHook(PrepareActivity.this);
        // 无标题
        permissionTip = getString(ResourceUtil.getResId(this, "permission_tip", ResourceUtil.ResourceType.String));
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResId(this, "automailsdk_float_window", ResourceUtil.ResourceType.Layout));
        bindViews(PrepareActivity.this);

        if(DeviceUtil.isAboveMarshmallow())
        {
            // The permissions are asked for whether or not overlay is granted; with a request made,
            // its result (onRequestPermissionsResult) goes on to the account check.
            if(!GrantPermissionUtil.requestStoragePermission(this))
            {
                // An existing account goes straight to the overlay check and the float window; an
                // empty account first goes through the SIM check and the server fetch.
                if(!MailAccountManager.getInstance().isAccountEmpty(this))
                {
                    if (GrantPermissionUtil.isOverlayGranted(getApplicationContext()))
                    {
                        startFloatWindow(PrepareActivity.this);
                    }
                    else
                    {
                        GrantPermissionUtil.requestOverlayPermission(this, new GrantPermissionUtil.OnConfirmResult()
                        {
                            @Override
                            public void confirmResult(boolean confirm)
                            {
                                if(confirm)
                                {
                                    if(DeviceUtil.isAboveMarshmallow())
                                    {
                                        try
                                        {
                                            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                            String action = field.get(null).toString();
                                            Intent intent = new Intent(action);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            AppLog.log(Log.getStackTraceString(e));
                                        }
                                    }
                                    else
                                    {
                                        OverlayPermissionUtil.openOverlaySettings(PrepareActivity.this);
                                    }
                                }
                                else
                                {
                                    AppLog.log("user manually refuse OVERLAY_PERMISSION");
                                    showError(getString(ResourceUtil.getResId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                                }
                            }
                        });
                    }
                }
                else
                {
                    checkSimAndRequest(this);
                }
            }
        }
        else
        {
            // 如果邮箱尚未添加，通过本机号码向服务器请求邮箱账号
            if (!MailAccountManager.getInstance().isAccountEmpty(this))
            {
                if(GrantPermissionUtil.isOverlayGranted(getApplicationContext()))
                {
                    startFloatWindow(this);
                }
                else
                {
                    GrantPermissionUtil.requestOverlayPermission(this, new GrantPermissionUtil.OnConfirmResult()
                    {
                        @Override
                        public void confirmResult(boolean confirm)
                        {
                            if(confirm)
                            {
                                if(DeviceUtil.isAboveMarshmallow())
                                {
                                    try
                                    {
                                        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                        String action = field.get(null).toString();
                                        Intent intent = new Intent(action);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                    catch (Exception e)
                                    {
                                        AppLog.log(Log.getStackTraceString(e));
                                    }
                                }
                                else
                                {
                                    OverlayPermissionUtil.openOverlaySettings(PrepareActivity.this);
                                }
                            }
                            else
                            {
                                AppLog.log("user manually refuse OVERLAY_PERMISSION");
                                showError(getString(ResourceUtil.getResId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                            }
                        }
                    });
                }
            }
            else
            {
                checkSimAndRequest(this);
            }
        }
    }
    
    @Override
	protected void onStart()
	{
		super.onStart();
		AppLog.log("onStart");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppLog.log("onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AppLog.log("onStop");
	}

    @Override
	protected void onResume()
	{
		super.onResume();
		AppLog.log("onResume");

        // Runs on every resume, including the first one after onCreate, whatever the account
        // state. floatWindowStarted stops a second start, but it is set only when the network is
        // up, so a start that failed for lack of network is tried again on the next resume.
        if (GrantPermissionUtil.isOverlayGranted(getApplicationContext()) && !floatWindowStarted)
        {
            startFloatWindow(PrepareActivity.this);
        }
	}

	@Override
    public void onClick(View view)
    {
        // Handles the two buttons shown by showError: retry repeats the failed step and cancel
        // closes the screen.
        int id = view.getId();
        if (id == retryButtonId)
        {// 重新加载
            // Read before showProgress, which replaces the info text.
            boolean permissionDenied = infoText.getText().toString().trim().equals(permissionTip);
            // showProgress resets the error view, and succeeded goes back to true so a finish
            // during the retry does not record the old failure.
            showProgress();
            succeeded = true;
            if (permissionDenied)
            {// 权限未授予
                // The return value is ignored; if a request is made, onRequestPermissionsResult
                // continues the flow.
                GrantPermissionUtil.requestStoragePermission(this);
            }
            else
            {// 网络
                checkSimAndRequest(PrepareActivity.this);
            }
            // The retry click is reported through uploadLogInfo with code 17, and cancel with code
            // 18 below.
            MailAccountManager.getInstance().uploadLogInfo(this,17);
        }
        else if (id == cancelButtonId)
        {
            succeeded = false;
            MailAccountManager.getInstance().uploadLogInfo(this,18);
            // finish saves succeeded, which is false here, through SdkStateManager.
            finish();
        }
    }

    private void bindViews(Context context)
    {
        // Every view is looked up by resource name; showProgress and showError dereference these
        // fields, so this has to run before either of them.
        progressImage = (ImageView) findViewById(ResourceUtil.getResId(this, "auto_mail_filling_progress", ResourceUtil.ResourceType.Id));
        progressNumText = (TextView) findViewById(ResourceUtil.getResId(this, "auto_mail_filling_progress_num", ResourceUtil.ResourceType.Id));
        warningIcon = (ImageView) findViewById(ResourceUtil.getResId(this, "auto_mail_filling_warning_icon", ResourceUtil.ResourceType.Id));
        infoText = (TextView) findViewById(ResourceUtil.getResId(this, "auto_mail_filling_info", ResourceUtil.ResourceType.Id));
        warningInfoText = (TextView) findViewById(ResourceUtil.getResId(this, "auto_mail_filling_warning_info", ResourceUtil.ResourceType.Id));
        retryButtonId = ResourceUtil.getResId(this, "auto_mail_filling_retry_btn", ResourceUtil.ResourceType.Id);
        retryButton = (Button) findViewById(retryButtonId);
        retryButton.setOnClickListener(this);
        cancelButtonId = ResourceUtil.getResId(this, "auto_mail_filling_cancel_btn", ResourceUtil.ResourceType.Id);
        cancelButton = (Button) findViewById(cancelButtonId);
        cancelButton.setOnClickListener(this);
        // Starts the screen in its loading state with the spinner running.
        showProgress();
    }

    /**
     * 判断是否更换手机卡
     * @param context
     */
    private void checkSimAndRequest(Context context)
    {
        // An empty IMSI skips the comparison and keeps the stored data. A different IMSI is saved
        // and the stored login info is overwritten with empty strings, so the fetch below runs for
        // the new SIM.
        String curIMSI = ImsiReader.getInstance(this).getImsi();
        if (!TextUtils.isEmpty(curIMSI))
        {
        	String localIMSI = AccountStore.getInstance().getImsi(this);
        	if (!curIMSI.equals(localIMSI))
        	{
        		AppLog.log("当期手机卡IMSI跟之前的IMSI不一致，手机换卡！"
        				+ "  curIMSI = " + curIMSI
        				+ "  localIMSI = " + localIMSI);
        		AccountStore.getInstance().saveImsi(this, curIMSI);
        		AccountStore.getInstance().saveLoginInfo(PrepareActivity.this, "", "", "");
        	}
        }
        // 判断网络是否正常
        boolean isNetConnected = NetworkUtil.isNetworkAvailable(context);
        // Without network the error is shown right away and no server request is made.
        if (!isNetConnected)
        {
            showError(getString(ResourceUtil.getResId(this, "network_tip", ResourceUtil.ResourceType.String)));
            // When the KEY_LOTTERY preference is set, KEY_LOTTERY_STATE is written as 2 and the
            // LOTTERY action is broadcast, so a listener learns the fetch did not happen.
            boolean isFromLottery = PreferenceHelper.getInstance().getBoolean(context, "KEY_LOTTERY");
            AppLog.log(logTag + "uploadErrInfo() is LotteryActivity is " + isFromLottery);

            if (isFromLottery)
            {
                // 通知抽奖界面服务
                PreferenceHelper.getInstance().putInt(context, "KEY_LOTTERY_STATE", 2);
                Intent intent = new Intent();
                intent.setAction("cn.evledex.atuomail.action.LOTTERY");
                context.sendBroadcast(intent);
            }
            succeeded = false;
        }
        else
        {
            // The flag is reset before the delayed request, so it stays true unless the fetch
            // callback reports a failure.
            succeeded = true;
            /* 延迟0.5秒后请求 */
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The code treats this callback as possibly off the UI thread: the overlay
                    // dialog is wrapped in runOnUiThread and the error path is posted to handler,
                    // while startFloatWindow is called directly.
                    MailAccountManager.getInstance().fetchPassword(context, new RequestCallback()
                    {
                        @Override
                        public void onCallback(boolean success, String msg, String userMessage, Object... objs)
                        {

                            if (success)
                            {// 从服务器取回数据成功
                                // On success the same overlay handling as in onCreate applies:
                                // start at once if overlay is granted, otherwise ask the user
                                // first.
                                if(GrantPermissionUtil.isOverlayGranted(getApplicationContext()))
                                {
                                    startFloatWindow(PrepareActivity.this);
                                }
                                else
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            GrantPermissionUtil.requestOverlayPermission(PrepareActivity.this, new GrantPermissionUtil.OnConfirmResult()
                                            {
                                                @Override
                                                public void confirmResult(boolean confirm)
                                                {
                                                    if(confirm)
                                                    {
                                                        if(DeviceUtil.isAboveMarshmallow())
                                                        {
                                                            try
                                                            {
                                                                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                                                String action = field.get(null).toString();
                                                                Intent intent = new Intent(action);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                intent.setData(Uri.parse("package:" + getPackageName()));
                                                                startActivity(intent);
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                AppLog.log(Log.getStackTraceString(e));
                                                            }
                                                        }
                                                        else
                                                        {
                                                            OverlayPermissionUtil.openOverlaySettings(PrepareActivity.this);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        AppLog.log("user manually refuse OVERLAY_PERMISSION");
                                                        showError(getString(ResourceUtil.getResId(PrepareActivity.this, "overlays_fail_tip", ResourceUtil.ResourceType.String)));
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            else
                            { // 从服务器取回数据失败
                                // Failure is reported with code 16 and recorded in succeeded; the
                                // sms_tip error then gives the user retry and cancel.
                                MailAccountManager.getInstance().uploadLogInfo(context, 16);
                                succeeded = false;
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showError(getString(ResourceUtil.getResId(PrepareActivity.this, "sms_tip", ResourceUtil.ResourceType.String)));
                                        boolean isFromLottery = PreferenceHelper.getInstance().getBoolean(context, "KEY_LOTTERY");
                                        AppLog.log(logTag + "uploadErrInfo() is LotteryActivity is " + isFromLottery);
                                        // Same lottery notification as in the no-network branch
                                        // above.
                                        if (isFromLottery)
                                        {
                                            // 通知抽奖界面服务
                                            PreferenceHelper.getInstance().putInt(context, "KEY_LOTTERY_STATE", 2);
                                            Intent intent = new Intent();
                                            intent.setAction("cn.evledex.atuomail.action.LOTTERY");
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }, 500);
        }
    }
    
    /**
     * 启动AutoMailSDK浮窗
     * @param context
     */
    private void startFloatWindow(Context context)
    {
        // 判断网络是否正常
        boolean isNetConnected = NetworkUtil.isNetworkAvailable(context);
        // The network is checked again here because this method is reached from several paths.
        // Without network, floatWindowStarted stays false, so the next onResume tries again.
        if (!isNetConnected)
        {
            showError(getString(ResourceUtil.getResId(this, "network_tip", ResourceUtil.ResourceType.String)));
            succeeded = false;
        }
        else
        {
            succeeded = true;
            floatWindowStarted = true; //已执行startFloatWindow，标记一下，防止反复重复执行
            // If SdkStateManager does not report ready, nothing else happens: no error and no
            // finish, and floatWindowStarted stays true, so onResume will not try again.
            if (SdkStateManager.getInstance().isReady(getApplicationContext()))
            {
                // The service is started with the data built by FloatWindowHelper before the
                // window is shown.
                FloatWindowService.start(getApplicationContext(), FloatWindowHelper.getFloatWindowData(getApplicationContext()));
                // After one second the window is shown and the screen finishes, which saves
                // succeeded as true.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //显示浮窗
                        if(RomChecker.isMiui() || RomChecker.isFlyme() || RomChecker.isEmui())
                        {
                            // MIUI, Flyme and EMUI get the compat display call; all other ROMs get
                            // showFloatWindow.
                            FloatWindowHelper.showFloatWindowCompat(context);
                        }
                        else
                        {
                            FloatWindowHelper.showFloatWindow(context);
                        }
                        finish();
                    }
                }, 1000);
            }
        }
    }

    /**
     * 重置UI界面状态以显示进度加载动画
     */
    private void showProgress()
    {
        // Hides the warning icon and both buttons, and keeps the buttons' space with INVISIBLE so
        // the layout does not shift.
        warningIcon.setVisibility(View.GONE);
        // Resetting infoText to the title is what lets onClick tell error states apart on the next
        // retry.
        infoText.setText(getString(ResourceUtil.getResId(this, "float_window_title", ResourceUtil.ResourceType.String)));
        warningInfoText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        progressNumText.setText("0");
        //启动动画
        if (progressAnimation != null)
        {
            // The old animation is cancelled before a new one replaces it on the same image.
            progressAnimation.cancel();
        }
        // One full turn about the image's own center every 1500 ms, at linear speed, repeated
        // without end, gives the spinner.
        progressAnimation = new RotateAnimation(0, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        progressAnimation.setDuration(1500);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.setRepeatCount(RotateAnimation.INFINITE);
        progressAnimation.setStartOffset(0);
        progressImage.startAnimation(progressAnimation);
    }

    /***
     * 显示错误信息，隐藏进度加载动画
     * 
     * @param errorInfo
     */
    private void showError(String errorInfo)
    {
        // The reverse of showProgress: the warning icon and both buttons show, and the spinner
        // stops.
        warningIcon.setVisibility(View.VISIBLE);
        // A null or empty errorInfo leaves infoText blank.
        infoText.setText(TextUtils.isEmpty(errorInfo) ? "" : errorInfo);
        warningInfoText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        progressNumText.setText("0");
        if (progressAnimation != null)
        {
            // Set to null so the next showProgress creates a fresh animation.
            progressAnimation.cancel();
            progressAnimation = null;
        }
    }
    
	/**
	 * 结束SDK加载界面
	 */
	@Override
	public void finish()
	{
		//保存SDK初始化状态
		SdkStateManager.getInstance().saveState(getApplicationContext(), succeeded);
		// The state is saved first, so every exit through finish records the current succeeded
		// value, including cancel and the timed close after the float window is shown.
		super.finish();
        // super.finish only schedules the close, so cancelling the spinner afterwards still takes
        // effect.
        if(progressAnimation != null)
        {
            progressAnimation.cancel();
            progressAnimation = null;
        }
	}

    @Override
	protected void onDestroy()
	{
        AppLog.log("PrepareActivity onDestroy");
		super.onDestroy();
	}

    /**
     * 启动SDK加载界面
     */
    public static void start(Context context)
    {
        // NEW_TASK lets callers start this screen from a Context that is not an Activity.
        Intent intent = new Intent(context, PrepareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
