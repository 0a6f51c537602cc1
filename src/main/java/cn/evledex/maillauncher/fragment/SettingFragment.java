/*
 * The settings screen. onClick passes each row's tap to the hosting WebViewActivity, which opens
 * the feedback mail, the about page or, after a confirm dialog, the logout. Sharing first shows a
 * platform picker and then shares the app's share text to the chosen platform. loadData goes back
 * to the "Me" screen.
 */
package cn.evledex.maillauncher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.maillauncher.basefragment.BaseFragment;
import cn.evledex.maillauncher.utils.SettingShareDialogUtil;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import mail139.launcher.R;

/**
 * 设置：意见反馈、分享给好友、关于、退出登录
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        contentView.findViewById(R.id.text_setting_suggest).setOnClickListener(this);
        contentView.findViewById(R.id.text_setting_share).setOnClickListener(this);
        contentView.findViewById(R.id.text_setting_about).setOnClickListener(this);
        contentView.findViewById(R.id.text_setting_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The host must be a WebViewActivity. It is final so the share callback below can use it.
        final WebViewActivity activity = (WebViewActivity) getActivity();
        switch (v.getId()) {
            case R.id.text_setting_suggest:
                activity.writeSuggestMail();
                break;
            case R.id.text_setting_share:
                SettingShareDialogUtil dialog = new SettingShareDialogUtil(activity);
                dialog.setCallBack(new SettingShareDialogUtil.CallBack() {
                    @Override
                    public void share(SHARE_MEDIA shareType) {
                        // Only the text is shared, with no link or image, to whichever platform
                        // the picker reports.
                        new ShareAction(activity).setPlatform(shareType)
                                .withText(activity.getString(R.string.share_content)).share();
                    }
                });
                dialog.show();
                break;
            case R.id.text_setting_about:
                activity.switchToAboutFragment();
                break;
            case R.id.text_setting_exit:
                ExitAppDialogFragment exitDialog = new ExitAppDialogFragment();
                // The activity implements ExitListener and decides what confirm and cancel do.
                exitDialog.setExitListener(activity);
                exitDialog.show(getFragmentManager(), "exitDialog");
                break;
        }
    }

    /** 返回“我” */
    @Override
    public void loadData() {
        ((WebViewActivity) getActivity()).replaceMeFragment();
    }
}
