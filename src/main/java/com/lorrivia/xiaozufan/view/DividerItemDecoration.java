/*
 * Draws a line along the bottom edge of every child currently attached to a RecyclerView, after
 * the children are painted. The color comes from a color resource resolved through the app-wide
 * context. The line starts offset pixels in from the child's left edge. It adds no spacing between
 * items, so it overlaps each child's last pixel row.
 */
package com.lorrivia.xiaozufan.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.AppContext;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    Paint paint = new Paint();
    private int offset;

    public DividerItemDecoration() {
        // setDividerColor expects a color resource id, not a color value.
        setDividerColor(R.color.line_separate);
        this.offset = 0;
    }

    public void setOffset(int offset) {
        // Negative values are ignored and the previous offset stays.
        if (offset >= 0) {
            this.offset = offset;
        }
    }

    public void setDividerColor(int colorResId) {
        AppContext app = AppContext.getInstance();
        paint.setColor(app.getContext().getResources().getColor(colorResId));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int childCount = parent.getChildCount();

        // Only attached, on-screen children get a divider.
        for (int i = 0; i < childCount; i ++) {
            final View child = parent.getChildAt(i);
            c.drawLine(child.getLeft() + offset, child.getBottom(), child.getRight(),
                    child.getBottom(), paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
