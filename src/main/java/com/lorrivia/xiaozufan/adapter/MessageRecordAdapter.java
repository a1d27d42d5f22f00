/*
 * Shows feedback messages in a RecyclerView, with an optional load-more footer row after the last
 * message. Callers fill the list returned by getMessages and switch the footer with showLoadMore
 * or hideLoadMore. getItemCount and getItemViewType both read the loadMoreVisible flag, so the one
 * extra position maps to the footer layout. Each message row is tagged with its position and
 * shares one FeedbackClickListener, which reads the same messages list to open the detail screen.
 * Creation times arrive as yyyy-MM-dd HH:mm:ss strings and are shown without the year when they
 * fall in the current year.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.MessageDTO;
import com.lorrivia.xiaozufan.model.MsgStatusDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息记录列表
 */
public class MessageRecordAdapter extends RecyclerView.Adapter<MessageRecordAdapter.FeedbackViewHolder> {

    /**
     * View type codes: getItemViewType returns TYPE_ITEM for positions inside messages and
     * TYPE_LOAD_MORE for the one position past them.
     */
    private static final int TYPE_LOAD_MORE = 0x0001;
    private static final int TYPE_ITEM = 0x0002;

    /**
     * formatTime uses fullFormat for other years and shortFormat for the current year, while
     * isoFormat parses the incoming strings.
     */
    private static SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static SimpleDateFormat shortFormat = new SimpleDateFormat("MM/dd HH:mm");
    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Package-private so that FeedbackClickListener can look up the clicked message by the
     * position stored in the row tag.
     */
    List<MessageDTO> messages = new ArrayList<>();
    /**
     * One listener serves every row; it finds the row's message through the position tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener clickListener = new FeedbackClickListener(this);
    /**
     * When true, getItemCount reports one extra position for the load-more footer.
     */
    private boolean loadMoreVisible = false;

    /**
     * 获取消息列表
     */
    public List<MessageDTO> getMessages() {
        // Returns the live list, not a copy, so callers that change it must notify the adapter
        // themselves.
        return messages;
    }

    /**
     * 创建界面元素
     */
    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeedbackViewHolder holder;
        // Any view type other than TYPE_LOAD_MORE gets the message row layout, and only that
        // holder looks up its TextViews.
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
            holder = new FeedbackViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_record, parent, false);
            holder = new FeedbackViewHolder(view, viewType);
        }
        return holder;
    }

    /**
     * 绑定元素
     */
    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        // The footer position lies past the end of messages and gets no binding.
        if (position < messages.size()) {
            // The layout id serves as the tag key, and FeedbackClickListener reads the position
            // back with the same key.
            holder.itemView.setTag(R.layout.item_feedback_record, position);
            holder.itemView.setOnClickListener(clickListener);
            // 投诉、建议投诉过哪家店
            MessageDTO messageDTO = messages.get(position);
            String shopName = messageDTO.getShopName();
            String content = messageDTO.getContent();
            String createTime = messageDTO.getCreate_time();
            List<MsgStatusDTO> statusList = messageDTO.getStatusList();
            List<MessageDTO> ccList = messageDTO.getReplyList();
            // 显示数据
            holder.feedbackTo.setText(FormatUtils.emptyIfNull(shopName));
            holder.content.setText(FormatUtils.emptyIfNull(content));
            holder.time.setText(formatTime(createTime));
            // 设置消息处理状态
            if (statusList != null && statusList.size() > 0) {
                // Only the last status entry is shown; with three statuses, the third one's
                // content appears. A null or empty list hides the status view.
                holder.status.setText(FormatUtils.emptyIfNull(statusList.get(statusList.size() - 1).getContent()));
                holder.status.setVisibility(View.VISIBLE);
            } else {
                holder.status.setVisibility(View.GONE);
            }
            // 判断是否有未读消息
            boolean haveRead = true;
            if (ccList != null && ccList.size() > 0) {
                for (MessageDTO messageDTO1 : ccList) {
                    if ("n".equalsIgnoreCase(messageDTO1.getType()) && "N".equalsIgnoreCase(messageDTO1.getRead())) {
                        haveRead = false;
                        break;
                    }
                }
            }
            if (haveRead) {
                holder.notReadCount.setVisibility(View.GONE);
            } else {
                holder.notReadCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parses with isoFormat, then compares the year of that date with the current year: a match
     * prints MM/dd HH:mm, and any other year prints yyyy/MM/dd HH:mm.
     */
    public static String formatTime(String isoString) {
        Date date = parseTime(isoString);
        Date now = new Date();
        String time;
        if (now.getYear() == date.getYear()) {
            time = shortFormat.format(date);
        } else {
            time = fullFormat.format(date);
        }
        return time;
    }

    private static Date parseTime(String isoString) {
        Date date;
        try {
            // An unparsable string falls back to the current time, so formatTime then shows the
            // short current-year form instead of failing.
            date = isoFormat.parse(isoString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * 获取列size
     */
    @Override
    public int getItemCount() {
        // For example, 10 messages with the footer visible give 11 positions, and the last of them
        // is the footer.
        return loadMoreVisible ? messages.size() + 1 : messages.size();
    }

    public void showLoadMore() {
        // The flag is changed before notifying because the RecyclerView reads getItemCount again
        // when it handles the change.
        loadMoreVisible = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        if (loadMoreVisible) {   // callers hide it after every load, shown or not
            loadMoreVisible = false;
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * 获取样式id，目前只有两种
     */
    @Override
    public int getItemViewType(int position) {
        // Any position at or past messages.size() is treated as the footer.
        return position < messages.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView feedbackTo;
        TextView notReadCount;
        TextView content;
        TextView time;
        TextView status;

        public FeedbackViewHolder(View view, int viewType) {
            super(view);
            // Footer holders keep only the root view, so their TextView fields stay null.
            if (viewType == TYPE_ITEM) {
                feedbackTo = (TextView) view.findViewById(R.id.tv_feedback_to_who);
                notReadCount = (TextView) view.findViewById(R.id.tv_not_read_count);
                content = (TextView) view.findViewById(R.id.tv_content);
                time = (TextView) view.findViewById(R.id.tv_time);
                status = (TextView) view.findViewById(R.id.tv_feedback_status);
            } else {
                this.rootView = view;
            }
        }
    }
}
