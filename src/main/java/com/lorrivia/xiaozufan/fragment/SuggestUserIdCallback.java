/*
 * Receives the temporary user id requested by SuggestSubmitListener and submits the saved
 * suggestion text and spinner position through the tab.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.task.TaskCallback;

class SuggestUserIdCallback implements TaskCallback {
    final SuggestSubmitListener parent;
    final String text;
    final int position;

    SuggestUserIdCallback(SuggestSubmitListener parent, String text, int position) {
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

    public void submitWithUserId(Long result) {
        // A null id also stops the submit without any message.
        if (result == null || parent.tab.getActivity() == null) return;   // 已离开页面
        parent.tab.submitFeedback(text, position, result);
    }

    /**
     * Only a toast is shown on failure, and the saved text is not resent.
     */
    public void handleUserIdFailure(Long resultNum) {
        ToastUtil.show("建议/表扬失败");
    }

}
