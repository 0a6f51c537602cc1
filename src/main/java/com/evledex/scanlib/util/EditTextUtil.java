/*
 * Reports whether an EditText's laid-out text is taller than the area between its compound
 * paddings, so it can still scroll vertically.
 */
package com.evledex.scanlib.util;

import android.widget.EditText;

public class EditTextUtil {

    /**
     * 输入框内容是否可以垂直滚动：文字高度超出可见区域，且还没有滚到底或顶
     */
    public static boolean canVerticalScroll(EditText editText) {
        // Before the first layout pass there is no Layout, so nothing can scroll yet.
        if (editText.getLayout() == null) {
            return false;
        }
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        // Text height minus visible height: for 300 and 200 this is 100; zero or less means all
        // text fits.
        int scrollDifference = scrollRange - scrollExtent;
        if (scrollDifference <= 0) {
            return false;
        }
        return scrollY > 0 || scrollY < scrollDifference - 1;
    }
}
