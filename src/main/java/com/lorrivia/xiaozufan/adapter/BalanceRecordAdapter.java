/*
 * Shows balance records in a RecyclerView, followed by one load-more footer row while
 * loadMoreShown is true. Callers fill the list returned by getBalances and toggle the footer with
 * showLoadMore and hideLoadMore. getItemCount and getItemViewType both derive from the list size
 * and that flag, so every index below the size is a record and the one after it is the footer.
 * Each record row shows its content, a time whose format depends on the year, and a signed amount.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.BalanceDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BalanceRecordAdapter extends RecyclerView.Adapter<BalanceRecordAdapter.BalanceViewHolder> {
    /**
     * Live list handed out by getBalances; callers change it directly, and the adapter does not
     * announce those changes.
     */
    private List<BalanceDTO> balances = new ArrayList<BalanceDTO>();
    private static final int VIEW_TYPE_LOAD_MORE = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private static final int TYPE_3 = 3;
    private static final int TYPE_4 = 4;
    private static final int TYPE_5 = 5;
    private static final int TYPE_51 = 51;
    private static final int TYPE_52 = 52;
    private static final int TYPE_61 = 61;
    private static final int TYPE_62 = 62;

    private static final int TYPE_1_ALT = 1;
    private static final int TYPE_2_ALT = 2;

    /**
     * Used by formatTime: records from another year use this pattern with the four-digit year, and
     * records from the current year use the shorter pattern without it.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm");

    public static class BalanceViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        TextView timeText;
        TextView amountText;
        private View loadMoreView;

        /**
         * Only item rows look up the three text views; a footer holder leaves them null, which is
         * why bindHolder skips footer positions.
         */
        public BalanceViewHolder(View view, int viewType) {
            super(view);
            if (viewType == VIEW_TYPE_ITEM) {
                descriptionText = (TextView)view.findViewById(R.id.tv_balance_description);
                timeText = (TextView)view.findViewById(R.id.tv_time);
                amountText = (TextView)view.findViewById(R.id.tv_balance_amount);
            } else {
                loadMoreView = view;
            }
        }
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public List<BalanceDTO> getBalances() {
        return balances;
    }

    public BalanceViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        BalanceViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_load_more, viewGroup, false);
            viewHolder = new BalanceViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_balance_record, viewGroup, false);
            viewHolder = new BalanceViewHolder(view, viewType);
        }
        return viewHolder;
    }

    /**
     * Positions at or past the list size are the footer, whose holder has no text views, so the
     * guard keeps binding away from null fields.
     */
    public void bindHolder(BalanceViewHolder viewHolder, int i) {
        if (i < balances.size()) {
            BalanceDTO balance = balances.get(i);
            viewHolder.descriptionText.setText(balance.getContent());
            // ctime is in seconds; multiplying by 1000L does the math in long and gives the
            // milliseconds Date expects, e.g. 60 becomes 60000.
            Date time = new Date(balance.getCtime() * 1000L);
            viewHolder.timeText.setText(formatTime(time));
            double amount = balance.getBao();
            String amountStr = FormatUtils.formatPrice(amount);
            // Only positive amounts gain a "+" prefix; an amount of 0 is shown without a sign.
            if (amount > 0) {
                amountStr = "+" + amountStr;
            }
            viewHolder.amountText.setText(amountStr);
        }
    }

    /**
     * Compares the calendar year of now and time in the default time zone using the deprecated
     * Date.getYear; the same year picks the year-less pattern, and any other year picks the full
     * one.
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
        // The footer counts as one extra row only while loadMoreShown is true, so with 10 records
        // this returns 11 with the footer and 10 without it.
        return loadMoreShown ? balances.size() + 1 : balances.size();
    }

    private boolean loadMoreShown = false;

    /**
     * The flag is set first so getItemCount already includes the footer, the last row, when the
     * change is announced.
     */
    public void showLoadMore() {
        loadMoreShown = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        loadMoreShown = false;
        notifyItemRemoved(getItemCount());   // the footer's index: the list size
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from the list size onward maps to the footer, e.g. with 10 records
        // position 10 is the footer.
        return position < balances.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOAD_MORE;
    }
}
