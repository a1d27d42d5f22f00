/*
 * Removes one unit of a prize from the points selection and returns its score to the adapter's
 * remaining total. It then rebinds every row and reports the new total. Binding hides this button
 * while the count is zero.
 */
package com.lorrivia.xiaozufan.adapter;

import android.view.View;

import com.lorrivia.xiaozufan.model.JifenPrizeDTO;

/**
 * 减少积分商品数据
 */
class PrizeDecreaseClickListener implements View.OnClickListener {

    final JifenPrizeAdapter adapter;
    final JifenPrizeDTO prize;

    PrizeDecreaseClickListener(JifenPrizeAdapter adapter, JifenPrizeDTO prize) {
        this.adapter = adapter;
        this.prize = prize;
    }

    @Override
    public void onClick(View v) {
        prize.setaCount(prize.getaCount() - 1);

        // Example: 10 points left and a 30-point prize gives 40.
        adapter.totalScore = adapter.totalScore + prize.getScore();

        adapter.notifyDataSetChanged();

        if (adapter.jifenChangeListener != null) {
            adapter.jifenChangeListener.jifenChange(adapter.totalScore);
        }
    }

}
