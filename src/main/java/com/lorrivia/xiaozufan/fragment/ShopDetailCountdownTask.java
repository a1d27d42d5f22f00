/*
 * Runnable that passes a countdown value on to the shop detail fragment's business-status update.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.common.ArgsRunnable;

class ShopDetailCountdownTask extends ArgsRunnable {
    final ShopDetailFragment fragment;


    ShopDetailCountdownTask(ShopDetailFragment paramShopDetailFragment) {
        this.fragment = paramShopDetailFragment;
    }

    public void doSomething() {
        // args[0] must be an Integer set by whoever runs this task; any other type throws
        // ClassCastException.
        this.fragment.updateBusinessStatus(((Integer) this.args[0]).intValue());
    }
}
