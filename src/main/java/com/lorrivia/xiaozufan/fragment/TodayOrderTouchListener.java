/*
 * Consumes every touch event on the view it is set on by returning true, so the view's own touch
 * handling never receives it.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.MotionEvent;
import android.view.View;

class TodayOrderTouchListener implements View.OnTouchListener {
    final TodayOrderFragment fragment;

    TodayOrderTouchListener(TodayOrderFragment paramTodayOrderFragment) {
        this.fragment = paramTodayOrderFragment;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        return true;
    }
}
