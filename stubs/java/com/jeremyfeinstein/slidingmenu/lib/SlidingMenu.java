package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's drawer, with the calls its callers make. Its first child
 * is the menu, hidden until shown; the content, its second child, slides right by the menu's
 * width. The OnOpenListener hears each opening.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    private boolean menuShowing;
    private OnOpenListener onOpenListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(View.INVISIBLE);
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        slide(true);
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        slide(false);
    }

    private void slide(boolean show) {
        menuShowing = show;
        if (getChildCount() == 0) {
            return;
        }
        View menu = getChildAt(0);
        menu.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (getChildCount() > 1) {
            getChildAt(1).animate().translationX(show ? menu.getWidth() : 0).setDuration(250).start();
        }
    }
}
