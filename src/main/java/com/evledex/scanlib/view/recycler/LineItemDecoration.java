/*
 * Draws horizontal dividers under list rows. getItemOffsets reserves lineHeight pixels below each
 * row that gets a line, and onDraw fills that gap in the paint color across the list's width
 * inside its horizontal padding. Both use hasLine, so the reserved space and the drawing always
 * agree.
 */
package com.evledex.scanlib.view.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.DensityUtil;

/**
 * 类描述：列表行之间的分割线
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int lineHeight;
    private final boolean skipLast;

    /**
     * 默认 0.5dp 的 #DEDEDE 分割线，最后一行下面不画
     */
    public LineItemDecoration(Context context) {
        // 0.5dp is cut to an int: at density 2.0 it is 1px, while at density 1.0 it becomes 0.
        this(context.getResources().getColor(R.color.sc_gray_dedede), (int) DensityUtil.dpToPx(context, 0.5f), true);
    }

    /**
     * @param skipLast 最后一行下面是否不画线
     */
    public LineItemDecoration(int color, int lineHeight, boolean skipLast) {
        paint.setColor(color);
        this.lineHeight = lineHeight;
        this.skipLast = skipLast;
    }

    private boolean hasLine(View view, RecyclerView parent) {
        // With skipLast set, only the adapter's last position gets no line.
        return !skipLast || parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? lineHeight : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent)) {
                // The rectangle starts at the child's bottom, inside the space that getItemOffsets
                // reserved.
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + lineHeight, paint);
            }
        }
    }
}
