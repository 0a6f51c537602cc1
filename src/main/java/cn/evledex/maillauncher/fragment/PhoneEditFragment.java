/*
 * Reuses the name editor's screen and save flow for the phone number, by reading and writing
 * UserInfo's phone number instead of the name.
 */
package cn.evledex.maillauncher.fragment;

import cn.evledex.maillauncher.model.UserInfo;

/**
 * 修改手机号码
 */
public class PhoneEditFragment extends NameEditFragment {

    @Override
    protected String getValue(UserInfo userInfo) {
        return userInfo.getPhoneNumber();
    }

    @Override
    protected void setValue(UserInfo userInfo, String value) {
        userInfo.setPhoneNumber(value);
    }
}
