package com.lorrivia.xiaozufan.activity;

import android.view.MotionEvent;
import android.view.View;

class HomePageBlockTouchListener implements View.OnTouchListener {
    final HomePageActivity activity;

    HomePageBlockTouchListener(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consume every touch so it does not reach the views below
        return true;
    }
}
