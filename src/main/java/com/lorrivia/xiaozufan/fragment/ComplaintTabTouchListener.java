/*
 * Asks the hosting activity, which must be a FeedbackActivity, to load its shop list on each touch
 * event, and returns false so the view still handles the touch itself.
 */
package com.lorrivia.xiaozufan.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.lorrivia.xiaozufan.activity.FeedbackActivity;

class ComplaintTabTouchListener implements View.OnTouchListener {
    final ComplaintTab tab;


    ComplaintTabTouchListener(ComplaintTab paramComplaintTab) {
        this.tab = paramComplaintTab;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        ((FeedbackActivity) this.tab.getActivity()).loadShopList(true);
        return false;
    }
}
