/*
 * Receives the temporary user id requested by ComplaintSubmitListener and submits the saved
 * complaint text and spinner position with it through the same tab.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.task.TaskCallback;

class ComplaintUserIdCallback implements TaskCallback {
    final ComplaintSubmitListener parent;
    final String text;
    final int position;

    ComplaintUserIdCallback(ComplaintSubmitListener parent, String text, int position) {
        this.parent = parent;
        this.text = text;
        this.position = position;
    }

    @Override
    public void fail(Object result) {
        handleUserIdFailure((Long) result);
    }

    @Override
    public void success(Object result) {
        submitWithUserId((Long) result);
    }

    /**
     * On failure only a toast is shown, and the saved text is not resent.
     */
    public void handleUserIdFailure(Long result) {
        ToastUtil.show("投诉失败");
    }

    /**
     * A null id also stops the submit, and no message is shown in either case.
     */
    public void submitWithUserId(Long result) {
        if (result == null || parent.tab.getActivity() == null) return;   // 已离开页面
        parent.tab.submitFeedback(text, position, result);
    }

}
