/*
 * Lists invite records under a fixed column-title row, with a trailing load-more row while
 * loading. getItemViewType maps position 0 to TYPE_HEADER, the title row, and positions 1 to
 * records.size() to TYPE_RECORD, one record each. Any later position gets TYPE_LOAD_MORE,
 * the row built from layout_load_more. createHolder and the holder constructor use these same
 * codes to pick layouts and look up views, so all three must stay in step.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.InviteRecordDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InviteRecordAdapter extends RecyclerView.Adapter<InviteRecordAdapter.InviteRecordViewHolder> {

    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_RECORD = 2;
    private static final int TYPE_HEADER = 3;

    private final int defaultType = TYPE_LOAD_MORE;

    /**
     * getRecords hands this list out as is; callers fill it and notify the adapter.
     */
    private List<InviteRecordDTO> records = new ArrayList<InviteRecordDTO>();

    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm");

    private boolean loadingMore = false;

    public List<InviteRecordDTO> getRecords() {
        return records;
    }

    public InviteRecordViewHolder createHolder(ViewGroup parent, int viewType) {
        InviteRecordViewHolder holder = null;
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
            holder = new InviteRecordViewHolder(view, viewType);
        } else if (viewType == TYPE_RECORD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_invite_record, parent, false);
            holder = new InviteRecordViewHolder(view, viewType);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_invite_record_header, parent, false);
            holder = new InviteRecordViewHolder(view, viewType);
        }
        return holder;
    }

    public void bindHolder(InviteRecordViewHolder holder, int position) {
        // The type comes from the position, not from the holder; the load-more row binds nothing.
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            holder.timeView.setText("好友注册时间");
            holder.sourceView.setText("我邀请的好友");
            holder.valueView.setText("我获得的奖励");
        } else if (type == TYPE_RECORD) {
            // Row 1 shows records[0], hence the minus one.
            InviteRecordDTO record = records.get(position - 1);
            // Only the time is passed through emptyIfNull; phone and reward are set as given.
            holder.timeView.setText(FormatUtils.emptyIfNull(record.getInvite_register_time()));
            holder.sourceView.setText(record.getInvite_phone());
            String value = record.getMy_praise();
            holder.valueView.setText(value);
        }
    }

    private String formatDate(Date date) {

        return new Date().getYear() == date.getYear() ?
                shortDateFormat.format(date) :
                fullDateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        // Counts the title and load-more rows. With 3 records this gives 4 rows, or 5 while
        // loading. With no records and no loading it gives 0, so the title row is hidden too.
        // Loading with no records gives 2.
        int itemCount = records.size();
        if (loadingMore) {
            itemCount++;
            itemCount++;
        } else if (itemCount > 0) {
            itemCount++;
        }
        return itemCount;
    }

    public void showLoadMore() {
        int oldCount = getItemCount();
        loadingMore = true;
        // The rows past the old count are reported: the load-more row, and with no records the
        // title row too.
        notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
    }

    public void hideLoadMore() {
        int oldCount = getItemCount();
        loadingMore = false;
        notifyItemRangeRemoved(getItemCount(), oldCount - getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Example with 3 records: positions 1 to 3 are records and position 4 is the load-more
        // row.
        return position < records.size() + 1 ? TYPE_RECORD : TYPE_LOAD_MORE;
    }

    @Override
    public void onBindViewHolder(InviteRecordViewHolder holder, int position) {

        bindHolder(holder, position);
    }

    @Override
    public InviteRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class InviteRecordViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView sourceView;
        TextView valueView;
        View rootView;

        public InviteRecordViewHolder(View itemView, int viewType) {
            super(itemView);

            // Title and record rows look up the same three text views; the load-more row keeps
            // only its root view.
            if (viewType == TYPE_HEADER) {
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                sourceView = (TextView) itemView.findViewById(R.id.tv_source);
                valueView = (TextView) itemView.findViewById(R.id.tv_value);
            } else if (viewType == TYPE_RECORD) {
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                sourceView = (TextView) itemView.findViewById(R.id.tv_source);
                valueView = (TextView) itemView.findViewById(R.id.tv_value);
            } else {
                rootView = itemView;
            }
        }
    }
}
