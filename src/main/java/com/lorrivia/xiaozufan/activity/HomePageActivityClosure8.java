package com.lorrivia.xiaozufan.activity;

import android.view.MotionEvent;
import android.view.View;

class HomePageActivityClosure8 implements View.OnTouchListener {
    final HomePageActivity activity;

    HomePageActivityClosure8(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume every touch so it does not reach the views below
        return true;
    }
}
