package com.lorrivia.xiaozufan.adapter;

import android.content.DialogInterface;

import com.lorrivia.xiaozufan.action.EventHandler;

/**
 * Dialog button handler that posts go2MyGroupEvent whatever the button or dialog.
 */
class CancelSwitchListener implements DialogInterface.OnClickListener {

    final FoodAdapter host;

    CancelSwitchListener(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventHandler.notifyEvent(EventHandler.Event.go2MyGroupEvent);
    }
}
