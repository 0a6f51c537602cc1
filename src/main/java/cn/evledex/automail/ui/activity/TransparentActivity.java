/*
 * Invisible screen that, on Marshmallow and above, asks for phone-state and storage permissions
 * together and then reads the IMSI. If the IMSI changed, the stored login info is overwritten with
 * empty strings, and a non-empty IMSI also triggers a config request. Both the already-granted
 * path in onCreate and the permission callback go through readImsiAndFinish, which finishes
 * whether or not an IMSI was read; a denial only logs and finishes.
 */
package cn.evledex.automail.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import cn.evledex.automail.account.MailAccountManager;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.utils.GrantPermissionUtil;
import cn.evledex.automail.utils.ResourceUtil;
import cn.evledex.automail.utils.ImsiReader;
import cn.evledex.automail.utils.DeviceUtil;

/**
 * 透明的Activity，用于申请权限
 *
 */
public class TransparentActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLog.log("onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int resId = ResourceUtil.getResId(this, "automailsdk_activity_transparent", ResourceUtil.ResourceType.Layout);
        setContentView(resId);
        //请求权限
        if(DeviceUtil.isAboveMarshmallow())
        {
            // Both permissions must already be held to skip the dialog; if either is missing, both
            // are requested.
            if(GrantPermissionUtil.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE)
                    && GrantPermissionUtil.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {//直接执行读取IMSI流程
                readImsiAndFinish();
            }
            else
            {
                // Request code 1001 is the one handled in onRequestPermissionsResult below.
                GrantPermissionUtil.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                1001);
            }
        }
        else
        {//6.0以前，不用动态申请权限，直接执行读取IMSI流程
            readImsiAndFinish();
        }
    }

    @Override
	protected void onStart()
	{
		super.onStart();
		AppLog.log("onStart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppLog.log("onResume");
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
	protected void onDestroy()
	{
		super.onDestroy();
		AppLog.log("onDestroy");
	}

    private void readImsiAndFinish()
    {
        AppLog.log("READ_PHONE_STATE permission has granted and read IMSI");
        // An empty IMSI skips both the login reset and the config request, and the screen just
        // finishes.
        String imsi = ImsiReader.getInstance(this).getImsi();
        if(!TextUtils.isEmpty(imsi))
        {
            String localIMSI = AccountStore.getInstance().getImsi(this);
            // A different IMSI is saved, and the stored login info is overwritten with empty
            // strings.
            if (!imsi.equals(localIMSI))
            {
                AccountStore.getInstance().saveImsi(this, imsi);
                AccountStore.getInstance().saveLoginInfo(TransparentActivity.this, "", "", "");
            }
            //有权限，直接发配置请求。
            MailAccountManager.getInstance().requestConfig(this);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        AppLog.log("onRequestPermissionsResult");
        switch (requestCode)
        {
            case 1001:
                if (grantResults.length > 0)
                {
                    // Results come in the order requested: index 0 is READ_PHONE_STATE and index 1
                    // is WRITE_EXTERNAL_STORAGE; both must be granted.
                    int phoneStateResult = grantResults[0];
                    int storageResult = grantResults[1];
                    if(phoneStateResult == PackageManager.PERMISSION_GRANTED && storageResult == PackageManager.PERMISSION_GRANTED)
                    {
                       readImsiAndFinish();
                    }
                    else
                    {//授权失败
                        AppLog.log("READ_PHONE_STATE permission denied");
                        finish();
                    }
                }
                else
                {
                    AppLog.log("READ_PHONE_STATE permission denied");
                    finish();
                }
                break;
        }
    }
}
