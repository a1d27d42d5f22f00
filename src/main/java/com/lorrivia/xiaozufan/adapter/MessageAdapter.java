/*
 * Shows a feedback conversation as chat bubbles. Messages whose type is "n" in any case use the
 * left layout and carry a fixed platform label. All others use the right layout and are labelled
 * as a question to the shop. Each bubble keeps a margin of one fifth of the screen width on its
 * far side, using metrics read once when the adapter is created.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.FormatUtils.ScreenMetrics;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.MessageDTO;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;

    private List<MessageDTO> messages = new ArrayList<>();
    /**
     * Read once at construction, so margins use the width the screen had at that time.
     */
    private ScreenMetrics screen = FormatUtils.getScreenMetrics();
    private final long userId;

    public MessageAdapter() {
        userId = UserSession.getInstance().getUserId();
    }

    public List<MessageDTO> getMessages() {
        return messages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder;
        if (viewType == TYPE_LEFT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_msg_left,
                    parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Example: a screen width of 1080 gives a right margin of 216, keeping left bubbles
            // off the right edge.
            lp.rightMargin = screen.getWidth() / 5;
            view.setLayoutParams(lp);
            holder = new MessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_msg_right,
                    parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.leftMargin = screen.getWidth() / 5;
            view.setLayoutParams(lp);
            holder = new MessageViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageDTO msg = messages.get(position);
        String createTime = msg.getCreate_time();
        // The shop name always comes from the first message, so every right-hand label names the
        // same shop; the list is non-empty whenever a position is bound.
        String shopName = messages.get(0).getShopName();
        // The view type is recomputed from the message type, so the label always matches the
        // layout chosen in onCreateViewHolder.
        int type = getItemViewType(position);
        String content = msg.getContent();
        if (type == TYPE_RIGHT) {
            holder.toWhoText.setText("向" + shopName + "提问");
        } else {
            holder.toWhoText.setText("乐食平台");
        }
        // Time text is produced by MessageRecordAdapter's static formatTime.
        holder.timeText.setText(MessageRecordAdapter.formatTime(createTime));
        holder.contentText.setText(FormatUtils.emptyIfNull(content));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageDTO msg = messages.get(position);
        // Calling equalsIgnoreCase on the literal means a null type gives false, so it falls to
        // TYPE_RIGHT instead of throwing.
        return "n".equalsIgnoreCase(msg.getType()) ? TYPE_LEFT : TYPE_RIGHT;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView toWhoText;
        TextView timeText;
        TextView contentText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            toWhoText = (TextView) itemView.findViewById(R.id.tv_feedback_to_who);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
