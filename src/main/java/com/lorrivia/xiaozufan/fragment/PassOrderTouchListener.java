package com.lorrivia.xiaozufan.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch event on the view it is set on by returning true, so the view's own touch
 * handling never receives it.
 */
class PassOrderTouchListener implements View.OnTouchListener {
    final PassOrderFragment fragment;


    PassOrderTouchListener(PassOrderFragment paramPassOrderFragment) {
        this.fragment = paramPassOrderFragment;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        return true;
    }
}
