/*
 * Shows the app's version and takes over the back key while it is open. initViews registers the
 * fragment with the hosting activity's Presenter. loadData then unregisters it and pops the back
 * stack to go back to settings.
 */
package cn.evledex.maillauncher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evledex.maillauncher.basefragment.BaseFragment;
import cn.evledex.maillauncher.presenter.Presenter;
import cn.evledex.maillauncher.utils.PackageUtils;

import mail139.launcher.R;

/**
 * 设置中的“关于”：版本信息，返回键回到设置
 */
public class AboutFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        ((TextView) contentView.findViewById(R.id.text_about_version))
                .setText("v" + PackageUtils.getInstance(getActivity()).getVersionName());
        // The hosting activity must implement Presenter, or this cast fails.
        presenter = (Presenter) getActivity();
        presenter.setFragment(this);
    }

    @Override
    public void loadData() {
        // Unregistering first means the popped fragment no longer receives the back key.
        presenter.setFragment(null);
        getFragmentManager().popBackStack();
    }
}
