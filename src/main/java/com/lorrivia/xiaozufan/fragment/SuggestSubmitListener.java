/*
 * Validates and submits the suggestion form on click. After logging an analytics event, it rejects
 * an unchosen target, empty text and no network, in that order. It then submits directly with the
 * session user id or, lacking one, fetches a temporary id whose callback submits.
 */
package com.lorrivia.xiaozufan.fragment;

import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.task.GetTempUserIdTask;

class SuggestSubmitListener implements View.OnClickListener {
    final SuggestTab tab;

    SuggestSubmitListener(SuggestTab paramSuggestTab) {
        this.tab = paramSuggestTab;
    }

    public void onClick(View paramView) {
        MobclickAgent.onEvent(paramView.getContext(), "event_feedback_page_submit_suggest");
        String content = this.tab.contentEdit.getText().toString();
        int position = this.tab.spinner.getSelectedItemPosition();
        if (position == 0) {
            ToastUtil.show("同学，请选择表扬的对象");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("同学，你还没有填写内容");
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            // The id comes from the UserSession singleton. A value of zero or below triggers the
            // temporary id request, which carries the text and position to SuggestUserIdCallback.
            final long userId = UserSession.getInstance().getUserId();
            if (userId > 0) {
                this.tab.submitFeedback(content, position, userId);
                return;
            }
            new GetTempUserIdTask(AppContext.getInstance().getRequestQueue(), new SuggestUserIdCallback(this, content, position));
            return;
        }
        ToastUtil.show(this.tab.getString(R.string.str_no_network));
    }
}
