/*
 * Consumes every touch on the view it is attached to by returning true, so the touch does not pass
 * to views beneath it.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.MotionEvent;
import android.view.View;

class BuyFoodBlockTouchListener implements View.OnTouchListener {
    final BuyFoodFragment fragment;

    BuyFoodBlockTouchListener(BuyFoodFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 事件不传递
     * @param v 被触摸的View
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
