/*
 * Lists fanpiao tickets that can be picked one at a time. Rows are bound like FanpiaoListAdapter's
 * ticket rows, but with a selectable container instead of status colours. The selection lives in
 * each ticket's ccSelected flag, which SelectClickListener changes and each bind copies into
 * selectView's selected state. Condition and date text come from FanpiaoListAdapter's static
 * helpers. getFanpiaos returns the live list, so edits to it show only after a notify call.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.FanpiaoDesc;

import java.util.ArrayList;
import java.util.List;

public class SelectableFanpiaoAdapter
        extends RecyclerView.Adapter<SelectableFanpiaoAdapter.SelectableViewHolder> {

    /**
     * Package-private so SelectClickListener can call it after each toggle; while it is null, no
     * callback is made.
     */
    SelectionListener selectionListener = null;
    /**
     * Package-private so SelectClickListener can walk the list and rewrite selection flags.
     */
    List<FanpiaoDTO> fanpiaos = new ArrayList<>();
    /**
     * A single listener shared by all rows; it learns the row from the position tag set in
     * onBindViewHolder.
     */
    private View.OnClickListener itemClickListener = new SelectClickListener(this);

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public List<FanpiaoDTO> getFanpiaos() {
        return fanpiaos;
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_fanpiao, parent, false);
        return new SelectableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        FanpiaoDTO fanpiao = fanpiaos.get(position);
        bindTypeAndBackground(holder, fanpiao);
        holder.conditionText.setText(FanpiaoListAdapter.describeCondition(fanpiao));
        holder.timeText.setText(
                FanpiaoListAdapter.formatTime(fanpiao.getFromTime()) + "-" + FanpiaoListAdapter.formatTime(
                        fanpiao.getToTime()));
        holder.priceText.setText(FormatUtils.formatPrice(fanpiao.getPrice()));
        // Copies the ticket's flag on every bind, so toggles made by SelectClickListener appear
        // after its notifyDataSetChanged.
        holder.selectView.setSelected(fanpiao.isCcSelected());
        // Stores the int position under the layout-id key; SelectClickListener casts it back to
        // Integer.
        holder.itemView.setTag(R.layout.item_fragment_fanpiao, position);
        holder.itemView.setOnClickListener(itemClickListener);
        FanpiaoDesc desc = fanpiao.getDesc();
        // Cleared when there is no description, so a recycled row keeps no old text.
        if (desc != null) {
            holder.altTypeText.setText("(" + FormatUtils.emptyIfNull(desc.getName()) + "型)");
        } else {
            holder.altTypeText.setText("");
        }
    }

    /**
     * Sets the label, the type background and the selectView background from the coupon type. For
     * any other type only the label changes, to empty, and both backgrounds stay as they were.
     */
    private void bindTypeAndBackground(SelectableViewHolder holder, FanpiaoDTO fanpiao) {
        int type = fanpiao.getCouponType();
        holder.typeText.setText(couponTypeLabel(type));
        switch (type) {
            case FanpiaoDTO.TYPE_XZF:
                holder.typeBackground.setBackgroundResource(R.drawable.bg_fanpiao_xiaozhu);
                holder.selectView.setBackgroundResource(R.drawable.selector_bg_choose_fanpiao_xzf);
                break;
            case FanpiaoDTO.TYPE_SHOP:
                holder.typeBackground.setBackgroundResource(R.drawable.bg_fanpiao_shop);
                holder.selectView.setBackgroundResource(R.drawable.selector_bg_choose_fanpiao_shop);
                break;
        }
    }

    private String couponTypeLabel(int type) {
        String label = "";
        switch (type) {
            case FanpiaoDTO.TYPE_XZF:
                label = "通用饭票";
                break;
            case FanpiaoDTO.TYPE_SHOP:
                label = "店铺饭票";
                break;
        }
        return label;
    }

    @Override
    public int getItemCount() {
        return fanpiaos.size();
    }

    /**
     * Called after each tap-driven toggle, once the list has been rebound.
     */
    public static interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Caches the ticket row views; selectView is the container whose selected state and background
     * mark the choice.
     */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        TextView altTypeText;
        private final TextView typeText;
        private final View typeBackground;
        private final TextView priceText;
        private final TextView conditionText;
        private final TextView timeText;
        private final View selectView;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_fanpiao_type);
            typeBackground = itemView.findViewById(R.id.rl_fanpiao_type);
            priceText = (TextView) itemView.findViewById(R.id.tv_fanpiao_price);
            conditionText = (TextView) itemView.findViewById(R.id.tv_fanpiao_condition);
            timeText = (TextView) itemView.findViewById(R.id.tv_available_time);
            selectView = itemView.findViewById(R.id.ll_choose_fanpiao);
            altTypeText = (TextView) itemView.findViewById(R.id.tv_fanpiao_alt_type);
        }
    }
}
