/*
 * Lists value-change records under a fixed column-title row, with a trailing load-more row while
 * loading. Position 0 is TYPE_HEADER, the title row; positions 1 to values.size() are
 * TYPE_RECORD, each showing values[position - 1]. The position after those is
 * TYPE_LOAD_MORE, inflated from layout_load_more. createHolder, the holder constructor and
 * getItemViewType share these codes, so a change to one must be mirrored in the others.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.UserValueDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserValueAdapter extends RecyclerView.Adapter<UserValueAdapter.UserValueViewHolder> {

    private static final int TYPE_LOAD_MORE = 1;
    private static final int TYPE_RECORD = 2;
    private static final int TYPE_HEADER = 3;

    private final int defaultType = TYPE_LOAD_MORE;

    /**
     * getValues hands this list out as is; callers fill it and notify the adapter.
     */
    private List<UserValueDTO> values = new ArrayList<UserValueDTO>();

    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm");

    private boolean loadingMore = false;

    public List<UserValueDTO> getValues() {
        return values;
    }

    public UserValueViewHolder createHolder(ViewGroup parent, int viewType) {
        UserValueViewHolder holder = null;
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
            holder = new UserValueViewHolder(view, viewType);
        } else if (viewType == TYPE_RECORD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_value_record, parent, false);
            holder = new UserValueViewHolder(view, viewType);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_value_record_header, parent, false);
            holder = new UserValueViewHolder(view, viewType);
        }
        return holder;
    }

    public void bindHolder(UserValueViewHolder holder, int position) {
        // The type is recomputed from the position; the load-more row has no text views and binds
        // nothing.
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            holder.timeView.setText("时间");
            holder.sourceView.setText("来源");
            holder.valueView.setText("数值");
        } else if (type == TYPE_RECORD) {
            // Position 1 holds values[0], hence the minus one.
            UserValueDTO value = values.get(position - 1);
            holder.timeView.setText(value.getCtime());
            holder.sourceView.setText(value.getDesc());
            // Positive changes get a "+" before the formatted amount; zero and negative values are
            // shown exactly as formatPrice returns them.
            double operate_value = value.getChange_value();
            String op_str = FormatUtils.formatPrice(operate_value);
            if (operate_value > 0) {
                op_str = "+" + op_str;
            }
            holder.valueView.setText(op_str);
        }
    }

    private String formatDate(Date date) {

        return new Date().getYear() == date.getYear() ?
                shortDateFormat.format(date) :
                fullDateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        // Unlike InviteRecordAdapter, the title row is always counted: no values give 1 row, 4
        // values give 5, or 6 while loading.
        int itemCount = values.size() + 1;
        return loadingMore ? itemCount + 1 : itemCount;
    }

    public void showLoadMore() {
        loadingMore = true;
        // The flag is set first, so getItemCount already includes the load-more row.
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
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Example with 4 values: positions 1 to 4 are records and position 5 is the load-more row.
        return position < values.size() + 1 ? TYPE_RECORD : TYPE_LOAD_MORE;
    }

    @Override
    public void onBindViewHolder(UserValueViewHolder holder, int position) {

        bindHolder(holder, position);
    }

    @Override
    public UserValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class UserValueViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView sourceView;
        TextView valueView;
        View rootView;

        public UserValueViewHolder(View itemView, int viewType) {
            super(itemView);

            // Both row types that show text look up the same three views; the load-more row keeps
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
