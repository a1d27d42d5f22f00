/*
 * Starts loading the next page of past orders when the user scrolls down near the end of the list.
 */
package com.lorrivia.xiaozufan.fragment;

import android.support.v7.widget.RecyclerView;

import com.lorrivia.xiaozufan.common.NetworkUtil;

class PassOrderScrollListener extends RecyclerView.OnScrollListener {
    final PassOrderFragment fragment;


    PassOrderScrollListener(PassOrderFragment paramPassOrderFragment) {
        this.fragment = paramPassOrderFragment;
    }

    public void onScrollStateChanged(RecyclerView paramRecyclerView, int newState) {
        super.onScrollStateChanged(paramRecyclerView, newState);
    }

    public void onScrolled(RecyclerView paramRecyclerView, int dx, int dy) {
        super.onScrolled(paramRecyclerView, dx, dy);
        // No request is made while a load is running or after a page has come back empty.
        if ((!this.fragment.canLoadMore) || (this.fragment.loading))
            return;
        int firstVisible = this.fragment.layoutManager.findFirstVisibleItemPosition();
        int lastVisible = this.fragment.layoutManager.findLastVisibleItemPosition();
        if (dy > 0) {
            if (firstVisible == 0)
                return;
            // Loads only when the last visible row is within the final three adapter items, e.g.
            // with 20 items once position 17 is visible. It never loads while the first row is
            // still visible.
            if (lastVisible < this.fragment.orderAdapter.getItemCount() - 3)
                return;
            if (!NetworkUtil.isNetworkAvailable())
                return;
            this.fragment.orderAdapter.showLoadMore();
            this.fragment.fetchOrders(this.fragment.page, 2);
            return;
        }
    }
}
