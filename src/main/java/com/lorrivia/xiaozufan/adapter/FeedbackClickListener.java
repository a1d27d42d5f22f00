/*
 * Opens the feedback detail screen for a tapped message row after marking all of that message's
 * replies as read.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.FeedbackDetailActivity;
import com.lorrivia.xiaozufan.model.MessageDTO;

import java.util.List;

class FeedbackClickListener implements View.OnClickListener {

    final MessageRecordAdapter adapter;

    FeedbackClickListener(MessageRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), FeedbackDetailActivity.class);
        // The position comes from the tag that MessageRecordAdapter.onBindViewHolder stored under
        // the layout id key, and the cast unboxes it.
        MessageDTO messageDTO = adapter.messages.get((int) v.getTag(R.layout.item_feedback_record));
        List<MessageDTO> ccList = messageDTO.getReplyList();
        // Counts replies with type n and read flag N before each reply is set to Y. For example,
        // two unread replies out of five give a count of 2.
        int notReadCount = 0;
        if (ccList != null && ccList.size() > 0) {
            for (MessageDTO messageDTO1 : ccList) {
                if ("n".equalsIgnoreCase(messageDTO1.getType()) && "N".equalsIgnoreCase(messageDTO1.getRead())) {
                    notReadCount++;
                }
                // 点击后清除所有消息为已读
                messageDTO1.setRead("Y");
            }
        }
        // 需要设置未读的数量，在这里得到修改刷新界面即可
        if (notReadCount > 0) {
            messageDTO.setCcNotReadCount(notReadCount);
        }
        // Rebinding hides this row's unread badge, since none of its replies now has read flag N.
        adapter.notifyDataSetChanged();
        // The message is passed as an extra after its replies have been marked read.
        intent.putExtra("extra_feedback_detail", messageDTO);
        v.getContext().startActivity(intent);
    }
}
