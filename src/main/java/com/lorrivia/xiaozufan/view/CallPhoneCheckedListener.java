/*
 * Copies the text of the newly checked radio button into the dialog's phoneText, so the dialog's
 * buttons act on that number.
 */
package com.lorrivia.xiaozufan.view;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class CallPhoneCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final PhoneListDialog dialog;

    CallPhoneCheckedListener(PhoneListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checkedId of -1, as sent when the group is cleared, finds no view, so the text is left
        // as it was.
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        if (button != null) {
            CharSequence text = button.getText();
            dialog.phoneText.setText(text);
        }
    }
}
