/*
 * Template for fragments: onCreateView gets the view from createView, makes it clickable, then
 * passes it to initViews, and subclasses also supply loadData.
 */
package cn.evledex.maillauncher.basefragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.maillauncher.presenter.Presenter;

public abstract class BaseFragment extends Fragment {
    protected Presenter      presenter;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        // createView must not return null, because the next line dereferences the view.
        View contentView = createView(inflater, container, savedInstanceState);
        // 拦截点击事件，避免传递到下层视图
        contentView.setClickable(true);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter reference is dropped here, so subclasses must not use it after onDestroy.
        presenter = null;
    }

    /**
     * 创建 contentView
     */

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化 view
     */
    protected abstract void initViews(View contentView);

    public abstract void loadData();
}
