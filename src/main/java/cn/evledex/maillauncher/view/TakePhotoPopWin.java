package cn.evledex.maillauncher.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import mail139.launcher.R;

/**
 * The avatar menu: take a photo (btn1) or pick one from the gallery (btn2); the listener handles
 * both. A touch outside closes it.
 */
public class TakePhotoPopWin extends PopupWindow {

    public TakePhotoPopWin(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_take_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.btn1).setOnClickListener(listener);
        getContentView().findViewById(R.id.btn2).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
    }
}
