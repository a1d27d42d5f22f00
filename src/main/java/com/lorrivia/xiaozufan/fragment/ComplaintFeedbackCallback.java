/*
 * Handles the result of submitting a complaint. Both paths hide the activity's loading indicator.
 * Only a result code of 200 counts as success, which closes the feedback activity and opens the
 * feedback record screen from the complaint tab.
 */
package com.lorrivia.xiaozufan.fragment;

import android.content.Intent;

import com.lorrivia.xiaozufan.activity.FeedbackActivity;
import com.lorrivia.xiaozufan.activity.FeedbackRecordActivity;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.task.FeedbackTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

/**
 * 提交投诉后的回调
 */
class ComplaintFeedbackCallback implements TaskCallback {
    final ComplaintTab tab;
    final FeedbackActivity activity;

    ComplaintFeedbackCallback(ComplaintTab tab, FeedbackActivity activity) {
        this.tab = tab;
        this.activity = activity;
    }

    @Override
    public void fail(Object paramObject) {
        handleFailure((FeedbackTask.ResMsgIdDTO) paramObject);
    }

    public void handleFailure(FeedbackTask.ResMsgIdDTO resMsgIdDTO) {
        this.activity.hideLoading();
        ToastUtil.show("投诉失败");
    }

    @Override
    public void success(Object paramObject) {
        handleResult((FeedbackTask.ResMsgIdDTO) paramObject);
    }

    /**
     * A null result or any code other than 200 is treated as failure. The activity is finished
     * before the record screen is started, and the start is skipped once the tab has no activity.
     */
    public void handleResult(FeedbackTask.ResMsgIdDTO resMsgIdDTO) {
        this.activity.hideLoading();
        if ((resMsgIdDTO != null) && (resMsgIdDTO.getResultNum() == 200)) {
            ToastUtil.show("投诉成功");
            this.activity.finish();
            if (this.tab.getActivity() == null) return;   // 已离开页面, 不再打开记录
            Intent localIntent = new Intent(this.tab.getActivity(), FeedbackRecordActivity.class);
            this.tab.startActivity(localIntent);
        } else {
            ToastUtil.show("投诉失败");
        }

    }
}
