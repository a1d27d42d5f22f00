/*
 * ViewDragHelper callback for DragTopLayout. It decides which view a touch drags and keeps
 * dragView's top between the collapsed and expanded offsets. Each move is copied into the layout's
 * currentTop and sets its panel state. On release, the view snaps to fully expanded or fully
 * collapsed.
 */
package com.lorrivia.xiaozufan.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class DragTopCallback extends ViewDragHelper.Callback {
    final DragTopLayout layout;

    DragTopCallback(DragTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // A touch on edgeView with edge dragging allowed captures dragView instead; false is
        // returned so the helper does not capture edgeView itself.
        if (child == layout.edgeView && layout.allowEdgeDrag) {
            layout.dragHelper.captureChildView(layout.dragView, pointerId);
            return false;
        }
        return child == layout.dragView;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        super.onViewPositionChanged(changedView, left, top, dx, dy);
        // currentTop is stored before updateDragOffset and dispatchDragChanged run, and
        // requestLayout has the layout place its children again for the new top.
        layout.currentTop = top;
        layout.requestLayout();
        DragTopLayout.updateDragOffset(layout, layout.currentTop);
        layout.dispatchDragChanged();
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return layout.dragRange;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // The top never goes above paddingTop plus collapsedOffset and, unless unlimitedDrag is
        // set, never below expandedOffset. Example: padding 0, collapsed 100 and expanded 600 turn
        // 50 into 100 and 700 into 600, and leave 300 as it is.
        if (layout.unlimitedDrag) {
            return Math.max(top, layout.getPaddingTop() + layout.collapsedOffset);
        }
        return Math.min(layout.expandedOffset, Math.max(top, layout.getPaddingTop() + layout.collapsedOffset));
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);
        int top;
        // A downward fling, or a top past expandedOffset, opens the view, and any other release
        // closes it. Example: yvel -200 at top 400, with expanded at 600, settles at the collapsed
        // top.
        if (yvel > 0 || layout.currentTop > layout.expandedOffset) {
            top = layout.expandedOffset + layout.getPaddingTop();
        } else {
            top = layout.getPaddingTop() + layout.collapsedOffset;
        }
        // settleCapturedViewAt only starts the animation, and the redraw request lets later frames
        // carry it on.
        layout.dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
        layout.postInvalidate();
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
    }
}
