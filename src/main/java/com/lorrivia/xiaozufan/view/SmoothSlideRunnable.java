/*
 * Posted task that starts the drag helper sliding dragView to targetTop at the left padding, then
 * requests a redraw with postInvalidate.
 */
package com.lorrivia.xiaozufan.view;

class SmoothSlideRunnable implements Runnable {
    final DragTopLayout layout;
    final int targetTop;

    SmoothSlideRunnable(DragTopLayout layout, int targetTop) {
        this.layout = layout;
        this.targetTop = targetTop;
    }

    @Override
    public void run() {
        layout.dragHelper.smoothSlideViewTo(layout.dragView, layout.getPaddingLeft(), targetTop);
        layout.postInvalidate();
    }
}
