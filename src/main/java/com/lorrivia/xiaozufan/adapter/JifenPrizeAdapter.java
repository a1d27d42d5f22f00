/*
 * Lists points-redeemable prizes with minus and plus controls and tracks the points left while the
 * user picks counts. totalScore is the remaining budget. The increase and decrease listeners
 * change a prize's count, move that prize's score out of or back into totalScore, rebind every row
 * and report the new total through JifenChangeListener. Binding enables a prize's plus button only
 * while the remaining points cover its score, and hides the minus button and count while the count
 * is not above zero.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.model.JifenPrizeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换礼品的适配器
 */
public class JifenPrizeAdapter extends RecyclerView.Adapter<JifenPrizeAdapter.PrizeViewHolder> {
    /**
     * getPrizeList returns this live list, which is how callers fill or read it; changes only show
     * after a notify call.
     */
    private List<JifenPrizeDTO> prizeList = new ArrayList<>();

    /**
     * 当前可用积分
     */
    double totalScore = 0.0;

    /**
     * 通知积分变化
     */
    JifenChangeListener jifenChangeListener = null;

    public List<JifenPrizeDTO> getPrizeList() {
        return prizeList;
    }

    public void setJifenChangeListener(JifenChangeListener jifenChangeListener) {
        this.jifenChangeListener = jifenChangeListener;
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the cell layout
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        View view = inflater.inflate(R.layout.item_jifen_prize, parent, false);

        // set up view holder
        return new PrizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrizeViewHolder holder, int position) {
        JifenPrizeDTO prize = prizeList.get(position);

        holder.prizeName.setText(prize.getContent());

        holder.prizeScore.setText(FormatUtils.formatPrice(prize.getScore()) + "积分");

        // New listeners are made on each bind, so they act on the prize now at this position and
        // not on one from a recycled row.
        holder.decreaseButton.setOnClickListener(new PrizeDecreaseClickListener(this, prize));

        int prizeCount = prize.getaCount();
        holder.increaseButton.setOnClickListener(new PrizeIncreaseClickListener(this, prize));

        if (prizeCount > 0) {
            holder.decreaseButton.setVisibility(View.VISIBLE);
            holder.prizeCount.setVisibility(View.VISIBLE);
            holder.prizeCount.setText("" + prizeCount);
        } else {
            holder.decreaseButton.setVisibility(View.GONE);
            holder.prizeCount.setVisibility(View.GONE);
        }

        // Example: with 70 points left, a 30-point prize stays enabled; after two more increases
        // 10 points remain and its plus button is disabled.
        holder.increaseButton.setClickable(canRedeem(prize));
        holder.increaseButton.setEnabled(canRedeem(prize));
    }

    /**
     * Equality counts as affordable, so the last points can be spent exactly.
     */
    private boolean canRedeem(JifenPrizeDTO prize) {
        return totalScore >= prize.getScore();
    }

    @Override
    public int getItemCount() {
        return prizeList.size();
    }

    /**
     * Does not notify the adapter, so rows keep their old enabled state until the next rebind.
     */
    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * 积分发生变化，通知
     */
    public interface JifenChangeListener {
        void jifenChange(double newJifen);
    }

    public static class PrizeViewHolder extends RecyclerView.ViewHolder {
        TextView prizeName;
        TextView prizeScore;
        ImageView decreaseButton;
        TextView prizeCount;
        ImageView increaseButton;

        public PrizeViewHolder(View itemView) {
            super(itemView);
            prizeName = (TextView) itemView.findViewById(R.id.tv_prize);
            prizeScore = (TextView) itemView.findViewById(R.id.tv_jifen);
            decreaseButton = (ImageView) itemView.findViewById(R.id.iv_decrease);
            prizeCount = (TextView) itemView.findViewById(R.id.tv_prize_num);
            increaseButton = (ImageView) itemView.findViewById(R.id.iv_increase);
        }
    }

}
