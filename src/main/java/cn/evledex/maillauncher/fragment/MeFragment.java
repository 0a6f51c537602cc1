/*
 * The "Me" tab. initViews fills in the avatar and the account name and wires the settings and
 * about rows, whose taps are passed on to the hosting WebViewActivity. The avatar URL comes from
 * WebViewActivity.mUserInfo, and loadUserIcon can load it again later.
 */
package cn.evledex.maillauncher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.basefragment.BaseFragment;
import cn.evledex.maillauncher.utils.ImageLoadUtil;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import mail139.launcher.R;

/**
 * 底部菜单“我”：头像和帐号，进入设置和关于
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until initViews runs. loadUserIcon checks it, so calling that method before the view
     * exists does nothing.
     */
    private ImageView userIcon;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        userIcon = (ImageView) contentView.findViewById(R.id.img_me_icon);
        ((TextView) contentView.findViewById(R.id.text_me_account)).setText(UserUtils.getLoginAccount() + "@139.com");
        contentView.findViewById(R.id.text_me_setting).setOnClickListener(this);
        contentView.findViewById(R.id.text_me_about).setOnClickListener(this);
        loadUserIcon();
    }

    public void loadUserIcon() {
        String icon = WebViewActivity.mUserInfo.getIconUrl();
        // Nothing loads while the view is missing or the icon URL is null or empty, so any earlier
        // image stays in place.
        if (userIcon != null && !StringUtil.isNullOrEmpty(icon)) {
            ImageLoader.getInstance().displayImage(icon, userIcon, ImageLoadUtil.getImageOptions());
        }
    }

    @Override
    public void onClick(View v) {
        // The host must be a WebViewActivity. Only the settings and about rows use this listener,
        // so any id other than settings opens about.
        WebViewActivity activity = (WebViewActivity) getActivity();
        if (v.getId() == R.id.text_me_setting) {
            activity.replaceSetFragment();
        } else {
            activity.gotoAbout();
        }
    }

    @Override
    public void loadData() {
    }
}
