package com.lorrivia.xiaozufan.adapter;

import android.content.DialogInterface;

import com.lorrivia.xiaozufan.action.EventHandler;

/**
 * Dialog button handler that posts change2CurrentGroup whatever the button or dialog.
 */
class ConfirmSwitchListener implements DialogInterface.OnClickListener {

    final FoodAdapter host;

    ConfirmSwitchListener(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventHandler.notifyEvent(EventHandler.Event.change2CurrentGroup);
    }
}
