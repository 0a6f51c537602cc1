/*
 * Edits one field of the hosting UserInfoActivity's mUserInfo. onCreateView puts the current value
 * into the text box. Save writes the text back and hands the whole object to saveUserInfo; cancel
 * hides the fragments. getValue and setValue choose the field, here the name, so subclasses such
 * as PhoneEditFragment reuse this screen for another field.
 */
package cn.evledex.maillauncher.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.evledex.maillauncher.activity.UserInfoActivity;
import cn.evledex.maillauncher.model.UserInfo;

import mail139.launcher.R;

/**
 * 修改姓名：保存交给 UserInfoActivity.saveUserInfo，取消则收起
 */
public class NameEditFragment extends Fragment implements View.OnClickListener {

    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_info, container, false);
        // A clickable root takes the touches, so taps on empty parts of this panel don't reach the
        // views beneath it.
        view.setClickable(true);
        input = (EditText) view.findViewById(R.id.edt_info);
        input.setText(getValue(((UserInfoActivity) getActivity()).mUserInfo));
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        UserInfoActivity activity = (UserInfoActivity) getActivity();
        if (v.getId() == R.id.btn_save) {
            // The new value goes into the shared mUserInfo before saveUserInfo is called, so the
            // object already holds it whatever saving then does.
            setValue(activity.mUserInfo, input.getText().toString());
            activity.saveUserInfo(activity, activity.mUserInfo);
        } else {
            activity.hideAllFragment();
        }
    }

    protected String getValue(UserInfo userInfo) {
        return userInfo.getName();
    }

    protected void setValue(UserInfo userInfo, String value) {
        userInfo.setName(value);
    }
}
