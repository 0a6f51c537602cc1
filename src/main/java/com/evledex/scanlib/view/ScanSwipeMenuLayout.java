/*
 * Lays out its first child at the group's full width and every later child to its right, beyond
 * the visible edge. Opening scrolls the whole group left by the summed menu widths. While it is
 * open, a touch down on the visible content scrolls it back and consumes the event. Menu children
 * take the content's measured height, and detaching resets the scroll.
 */
package com.evledex.scanlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类描述：侧滑菜单行。第一个子 View 是内容，占满宽度；其后的子 View 是菜单，排在内容右侧屏幕外，
 * openMenu 时整行左移露出菜单，菜单打开时点内容区域则收起
 */
public class ScanSwipeMenuLayout extends ViewGroup {

    public ScanSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menus are measured at their own width but at exactly the content's height, so they
            // line up with the row.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit side by side from x = 0: content 400 wide with menus 80 and 80 occupy
            // 0–400, 400–480 and 480–560.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    public void openMenu() {
        int menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            menuWidth += getChildAt(i).getMeasuredWidth();
        }
        // Because the content is exactly as wide as the group, scrolling by the menus' total
        // width, 160 in that example, aligns the last menu with the right edge.
        scrollTo(menuWidth, 0);
    }

    private void closeMenu() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getX is relative to the visible area, so adding scrollX gives content coordinates;
        // touches that land on a menu fall through to it.
        if (getScrollX() > 0 && event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() + getScrollX() < getChildAt(0).getWidth()) {
            closeMenu();
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 行被回收复用时不保留打开状态
        closeMenu();
        super.onDetachedFromWindow();
    }
}
