/*
 * Hook that gets a Context and a Bitmap and returns whether it intercepts that bitmap.
 */
package com.evledex.scanlib.callback.vcard;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapInterceptor {

    /**
     * 图片拦截
     * @return 是否拦截
     */
    boolean intercept(Context context,Bitmap bitmap);

}
