package com.lorrivia.xiaozufan.adapter;

import com.lorrivia.xiaozufan.common.ArgsRunnable;

/**
 * Runnable that redraws all of the host's rows, then removes any pending posts of itself from the
 * host's handler.
 */
class SaleStartTask extends ArgsRunnable {

    final FoodAdapter host;

    SaleStartTask(FoodAdapter host) {
        this.host = host;
    }

    @Override
    public void doSomething() {
        host.notifyDataSetChanged();
        host.handler.removeCallbacks(this);
    }
}
