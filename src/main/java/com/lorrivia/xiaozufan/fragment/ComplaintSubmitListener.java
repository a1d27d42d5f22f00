/*
 * Validates and submits the complaint form on click. It logs an analytics event, then checks the
 * chosen spinner item, the text and the network in that order. With a session user id it submits
 * at once through the tab; otherwise it first requests a temporary user id and lets
 * ComplaintUserIdCallback submit with it.
 */
package com.lorrivia.xiaozufan.fragment;

import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.task.GetTempUserIdTask;

class ComplaintSubmitListener implements View.OnClickListener {
    final ComplaintTab tab;

    ComplaintSubmitListener(ComplaintTab paramComplaintTab) {
        this.tab = paramComplaintTab;
    }

    public void onClick(View paramView) {
        MobclickAgent.onEvent(paramView.getContext(), "event_feedback_page_submit_feedback");
        String content = this.tab.contentEdit.getText().toString();
        int position = this.tab.feedbackSpinner.getSelectedItemPosition();
        // Position 0 is treated as no complaint target chosen.
        if (position == 0) {
            ToastUtil.show("同学，请选择投诉的对象");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("同学，你还没有填写内容");
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            final long userId = this.tab.userSession.getUserId();
            // An id of zero or below counts as no usable id, so a temporary one is fetched, and
            // the content and position travel in the callback.
            if (userId > 0) {
                this.tab.submitFeedback(content, position, userId);
                return;
            }
            new GetTempUserIdTask(AppContext.getInstance().getRequestQueue(), new ComplaintUserIdCallback(this, content, position));
            return;
        }
        ToastUtil.show(this.tab.getString(R.string.str_no_network));
    }
}
