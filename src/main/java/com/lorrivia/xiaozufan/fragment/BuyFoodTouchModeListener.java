/*
 * On every touch of the view it is attached to, checks through ListTouchHelper whether the
 * fragment's food list is scrolled to its top and broadcasts that flag as a setTouchMode event.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.view.ListTouchHelper;

class BuyFoodTouchModeListener implements View.OnTouchListener {
    final BuyFoodFragment fragment;

    BuyFoodTouchModeListener(BuyFoodFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 通知当前的触摸模式，事件继续传递
     * @param v 被触摸的View
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean atTop = ListTouchHelper.isAtTop(fragment.foodList);
        EventHandler.notifyEvent(EventHandler.Event.setTouchMode, atTop);
        // Returning false leaves the touch unconsumed, so the list underneath still scrolls
        // normally.
        return false;
    }
}
