/*
 * Base dialog for user level data. Subclasses supply updateLevels to fill their content. Any touch
 * that reaches the dialog closes it.
 */
package com.lorrivia.xiaozufan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.lorrivia.xiaozufan.model.UserLevelDTO;

import java.util.List;

public abstract class UserLevelDialog extends Dialog {

    public UserLevelDialog(Context context) {
        super(context);
    }

    public UserLevelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UserLevelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public abstract void updateLevels(List<UserLevelDTO> list);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dismissing before normal dispatch means a tap anywhere, on the content or outside it,
        // closes the dialog; the event is still passed on afterwards.
        dismiss();
        return super.dispatchTouchEvent(ev);
    }
}
