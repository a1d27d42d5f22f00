/*
 * Two-panel layout driven by ViewDragHelper. The first child (edgeView) is the top panel and stays
 * in place; the second child (dragView) lies over it and can be dragged between collapsed (its top
 * at collapsedOffset, covering the top panel) and expanded (its top at the bottom of the top
 * panel). Drags on the content start only while the list inside is at its top (setTouchMode).
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {

    /**
     * expand and collapse set EXPANDED and COLLAPSED directly, and dispatchDragChanged derives the
     * state from dragRatio.
     */
    private enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    View edgeView; // 顶部面板
    View dragView; // 可拖动的内容
    ViewDragHelper dragHelper;

    boolean allowEdgeDrag = true;
    boolean unlimitedDrag = false;

    /**
     * This is the dragView top in this view's coordinates, padding included; onLayout places
     * dragView here.
     */
    int currentTop;
    /**
     * This is expandedOffset minus collapsedOffset and is recomputed whenever the top panel's
     * height changes.
     */
    int dragRange;
    int collapsedOffset = 0;
    int expandedOffset;

    /**
     * The value runs from 0 when collapsed to 1 when expanded, clamped to that range.
     */
    private float dragRatio = 1;
    private PanelState panelState = PanelState.EXPANDED;
    // 内容列表在顶部时才拦截拖动
    private boolean touchMode = true;

    public DragTopLayout(Context context) {
        super(context);
        init();
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Sensitivity 1.0 is the helper's default touch slop; the callback gets this layout so it
        // can drive the drag.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragTopCallback(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first two children are used, and onLayout never positions any extra child.
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragTopLayout needs two children");
        }
        edgeView = getChildAt(0);
        dragView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 收起时内容铺满, 高度固定为可用高度
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - collapsedOffset;
        // The width comes from super.onMeasure, and the height is clamped at 0 so the spec is
        // never negative.
        dragView.measure(MeasureSpec.makeMeasureSpec(dragView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        edgeView.layout(childLeft, childTop, childLeft + edgeView.getMeasuredWidth(),
                childTop + edgeView.getMeasuredHeight());

        // 顶部面板高度变了(如 banner 显示/隐藏), 拖动停下后按当前状态重新放置
        int newExpandedOffset = edgeView.getMeasuredHeight();
        if (newExpandedOffset != expandedOffset) {
            expandedOffset = newExpandedOffset;
            dragRange = expandedOffset - collapsedOffset;
            // The reposition is posted only when no drag or settle is running, so a finger drag is
            // not snapped away mid-gesture.
            if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                post(new SettleRunnable(this));
            }
        }
        // dragView goes where currentTop says, so anything that moves it must update currentTop
        // before requestLayout.
        dragView.layout(childLeft, currentTop, childLeft + dragView.getMeasuredWidth(),
                currentTop + dragView.getMeasuredHeight());
    }

    /**
     * 按当前状态(展开/收起)放置内容
     */
    void settle() {
        // While sliding, the position is left where it is.
        if (panelState == PanelState.SLIDING) {
            return;
        }
        if (panelState == PanelState.EXPANDED) {
            // For example, padding 10 with expandedOffset 200 gives currentTop 210.
            currentTop = getPaddingTop() + expandedOffset;
        } else {
            currentTop = getPaddingTop() + collapsedOffset;
        }
        updateDragOffset(this, currentTop);
        requestLayout();
    }

    /**
     * With padding 0, collapsedOffset 0 and dragRange 200, a top of 50 gives a ratio of 0.25.
     */
    static void updateDragOffset(DragTopLayout layout, int top) {
        // A zero or negative range, as with a top panel of zero height, cannot give a ratio, so
        // the state decides it instead.
        if (layout.dragRange <= 0) {
            layout.dragRatio = layout.panelState == PanelState.COLLAPSED ? 0 : 1;
            return;
        }
        float ratio = (top - layout.getPaddingTop() - layout.collapsedOffset) / (float) layout.dragRange;
        layout.dragRatio = Math.max(0, Math.min(1, ratio));
    }

    /**
     * A ratio of 0.25 gives SLIDING, and only the exact ends give COLLAPSED or EXPANDED.
     */
    void dispatchDragChanged() {
        if (dragRatio <= 0) {
            panelState = PanelState.COLLAPSED;
        } else if (dragRatio >= 1) {
            panelState = PanelState.EXPANDED;
        } else {
            panelState = PanelState.SLIDING;
        }
    }

    public void expand(boolean animate) {
        // The state is set before moving, so settle and updateDragOffset see the target state
        // straight away.
        panelState = PanelState.EXPANDED;
        slideTo(getPaddingTop() + expandedOffset, animate);
    }

    public void collapse(boolean animate) {
        panelState = PanelState.COLLAPSED;
        slideTo(getPaddingTop() + collapsedOffset, animate);
    }

    private void slideTo(int top, boolean animate) {
        // Animation is used only once the view has a size; before the first layout it jumps
        // straight to the target.
        if (animate && getHeight() > 0) {
            post(new SmoothSlideRunnable(this, top));
        } else {
            currentTop = top;
            updateDragOffset(this, currentTop);
            requestLayout();
        }
    }

    /**
     * @param touchMode 内容列表在顶部时为 true, 这时才拦截拖动
     */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the helper's settle and schedules the next frame until the settle
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This is always called so the helper keeps tracking the gesture, even when interception
        // is refused.
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        // 收起且列表不在顶部时, 事件交给列表滚动
        boolean allowed = touchMode || panelState != PanelState.COLLAPSED;
        if (!allowed && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            // A drag that started before the list left its top is cancelled so the list can
            // scroll.
            dragHelper.abort();
        }
        return allowed && intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }
}
