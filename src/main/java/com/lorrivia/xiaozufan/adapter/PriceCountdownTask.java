package com.lorrivia.xiaozufan.adapter;

import com.lorrivia.xiaozufan.common.ArgsRunnable;

/**
 * Runnable that forwards its args to FoodAdapter.startCountdown. args must hold a FoodViewHolder
 * followed by two Long values, in that order, or the casts fail.
 */
class PriceCountdownTask extends ArgsRunnable {

    final FoodAdapter host;

    PriceCountdownTask(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void doSomething() {
        host.startCountdown((FoodAdapter.FoodViewHolder) args[0], (Long) args[1], (Long) args[2]);
    }
}
