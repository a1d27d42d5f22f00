/*
 * Feeds a RecyclerView with message rows plus a trailing load-more row while loadingMore is true.
 * getItemCount and getItemViewType both read that flag and the messages list, so the load-more row
 * always sits at index messages.size(). onCreateViewHolder and onBindViewHolder only delegate to
 * createHolder and bindHolder. A message whose content matches welcomeContent gets a localized
 * welcome text, and clicks on any row go to one shared MessageClickListener, which finds the
 * message through a position tag.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.MessageDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SixinRecordAdapter extends RecyclerView.Adapter<SixinRecordAdapter.MessageViewHolder> {

    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Compared case-insensitively, both here and in MessageClickListener, to spot the welcome
     * message.
     */
    String welcomeContent = "WELCOME";
    /**
     * getMessages hands this list out as is, so callers fill it directly and must notify the
     * adapter themselves.
     */
    List<MessageDTO> messages = new ArrayList<MessageDTO>();
    private View.OnClickListener itemClickListener = new MessageClickListener(this);

    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm");
    /**
     * Format of incoming create_time strings; the two formats above are only for display.
     */
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private boolean loadingMore = false;

    public List<MessageDTO> getMessages() {
        return messages;
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder;
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
            holder = new MessageViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sixin_record, parent, false);
            holder = new MessageViewHolder(view, viewType);
        }
        return holder;
    }

    public void bindHolder(MessageViewHolder holder, int position) {
        // The load-more row's holder has no text views, so this check leaves it unbound.
        if (position < messages.size()) {
            MessageDTO message = messages.get(position);
            String content = message.getContent();
            String time = message.getCreate_time();

            // Single-line mode is set in both branches because holders are recycled: a row that
            // once showed the welcome text must be reset.
            if (welcomeContent.equalsIgnoreCase(content)) {
                content = holder.itemView.getContext().getString(R.string.str_welcome);
                holder.contentView.setSingleLine(true);
            } else {
                holder.contentView.setSingleLine(false);
            }
            holder.contentView.setText(FormatUtils.emptyIfNull(content));
            holder.timeView.setText(formatTime(time));
            // Stores the position under a layout-id key, which MessageClickListener reads back.
            holder.itemView.setTag(R.layout.item_sixin_record, position);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Uses the short format, without the year, when the time falls in the current year; other
     * years get the full format.
     */
    private String formatTime(String time) {

        Date date = parseTime(time);

        return new Date().getYear() == date.getYear() ?
                shortDateFormat.format(date) :
                fullDateFormat.format(date);
    }

    /**
     * A ParseException falls back to the current time, so the row still shows a time instead of
     * failing.
     */
    private Date parseTime(String time) {
        Date date;
        try {
            date = parseFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    @Override
    public int getItemCount() {
        int itemCount = messages.size();
        // Example: 10 messages give 10 rows, or 11 while loading, the last one being the load-more
        // row.
        return loadingMore ? itemCount + 1 : itemCount;
    }

    public void showLoadMore() {
        // The flag changes first, so getItemCount already counts the load-more row when the insert
        // is reported.
        loadingMore = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        if (loadingMore) {   // callers hide it after every load, shown or not
            loadingMore = false;
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < messages.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    /**
     * Load-more holders keep only itemRootView; item holders keep only the two text views, so the
     * other fields stay null.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;
        TextView timeView;
        View itemRootView;

        public MessageViewHolder(View itemRootView, int viewType) {
            super(itemRootView);

            if (viewType == TYPE_ITEM) {
                contentView = (TextView) itemRootView.findViewById(R.id.tv_content);
                timeView = (TextView) itemRootView.findViewById(R.id.tv_time);
            } else {
                this.itemRootView = itemRootView;
            }
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
