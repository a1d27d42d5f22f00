/*
 * Shows jifen records in a RecyclerView, followed by one load-more footer row while loadMoreShown
 * is true. Callers fill the list from getRecordList and toggle the footer with showLoadMore and
 * hideLoadMore. getItemCount and getItemViewType both derive from the list size and that flag.
 * Each record row shows a fixed Chinese label chosen by its type code, a time whose format depends
 * on the year, and the signed sets amount.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.JifenDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JifenRecordAdapter extends RecyclerView.Adapter<JifenRecordAdapter.JifenViewHolder> {
    /**
     * Live list handed out by getRecordList; the adapter does not announce changes made to it.
     */
    private List<JifenDTO> records = new ArrayList<JifenDTO>();
    private static final int VIEW_TYPE_LOAD_MORE = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private static final int TYPE_AFTER_SALE = 3;
    private static final int TYPE_ORDER_RESTORED = 4;
    private static final int TYPE_TO_BALANCE = 5;
    private static final int TYPE_TO_PRIZE = 51;
    private static final int TYPE_PRIZE_RETURNED = 52;
    private static final int TYPE_MERGED_IN = 61;
    private static final int TYPE_MERGED_AWAY = 62;

    private static final int TYPE_ORDER = 1;
    private static final int TYPE_ORDER_REFUNDED = 2;

    /**
     * The current year gets the year-less pattern and any other year gets the pattern with the
     * four-digit year; see formatTime.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm");

    public static class JifenViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        TextView timeText;
        TextView amountText;
        private View loadMoreView;

        /**
         * Footer holders leave the text views null, so only positions inside the list may be
         * bound.
         */
        public JifenViewHolder(View view, int viewType) {
            super(view);
            if (viewType == VIEW_TYPE_ITEM) {
                descriptionText = (TextView)view.findViewById(R.id.tv_jifen_description);
                timeText = (TextView)view.findViewById(R.id.tv_time);
                amountText = (TextView)view.findViewById(R.id.tv_jifen_amount);
            } else {
                loadMoreView = view;
            }
        }
    }

    @Override
    public void onBindViewHolder(JifenViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public JifenViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public List<JifenDTO> getRecordList() {
        return records;
    }

    public JifenViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        JifenViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_load_more, viewGroup, false);
            viewHolder = new JifenViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_jifen_record, viewGroup, false);
            viewHolder = new JifenViewHolder(view, viewType);
        }
        return viewHolder;
    }

    public void bindHolder(JifenViewHolder viewHolder, int i) {
        // Positions at or past the list size are the footer and are left unbound, since its holder
        // has no text views.
        if (i < records.size()) {
            JifenDTO jifen = records.get(i);
            // A code with no label comes back as an empty string, leaving the description blank.
            String type = describeType(jifen.getType());
            viewHolder.descriptionText.setText(type);
            // ctime is in seconds; 1000L makes the product long milliseconds, e.g. 90 becomes
            // 90000.
            Date time = new Date(jifen.getCtime() * 1000L);
            viewHolder.timeText.setText(formatTime(time));
            double amount = jifen.getSets();
            String amountStr = FormatUtils.formatPrice(amount);
            // Only a positive amount gets a "+" prefix; 0 is shown without a sign.
            if (amount > 0) {
                amountStr = "+" + amountStr;
            }
            viewHolder.amountText.setText(amountStr);
        }
    }

    /**
     * Maps a type code to its label; any code without a case, e.g. 6, returns "".
     */
    private String describeType(int type) {
        String desc = "";
        switch (type) {
            case TYPE_ORDER:
                desc = "获取订单积分";
                break;
            case TYPE_ORDER_REFUNDED:
                desc = "退餐，扣除相应订单积分";
                break;
            case TYPE_AFTER_SALE:
                desc = "获取售后积分";
                break;
            case TYPE_ORDER_RESTORED:
                desc = "订单恢复，恢复积分";
                break;
            case TYPE_TO_BALANCE:
                desc = "积分兑换成余额";
                break;
            case TYPE_TO_PRIZE:
                desc = "积分兑换奖品";
                break;
            case TYPE_PRIZE_RETURNED:
                desc = "退回兑换奖品,退回积分";
                break;
            case TYPE_MERGED_IN:
                desc = "积分合并";
                break;
            case TYPE_MERGED_AWAY:
                desc = "积分被合并";
                break;
        }
        return desc;
    }

    /**
     * Compares the calendar year of now and time in the default time zone via Date.getYear, and
     * picks the shorter pattern for the current year.
     */
    private String formatTime(Date time) {
        Date now = new Date();
        if (now.getYear() == time.getYear()) {
            return shortDateFormat.format(time);
        } else {
            return fullDateFormat.format(time);
        }
    }

    @Override
    public int getItemCount() {
        // With 20 records this returns 21 while the footer is shown and 20 otherwise.
        return loadMoreShown ? records.size() + 1 : records.size();
    }

    private boolean loadMoreShown = false;

    /**
     * The flag is set before the insertion is announced so getItemCount already counts the footer.
     */
    public void showLoadMore() {
        loadMoreShown = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        if (loadMoreShown) {   // callers hide it after every load, shown or not
            loadMoreShown = false;
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from the list size onward is the footer, e.g. position 20 with 20
        // records.
        return position < records.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOAD_MORE;
    }
}
