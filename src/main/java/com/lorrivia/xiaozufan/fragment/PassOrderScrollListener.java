package com.lorrivia.xiaozufan.fragment;

import android.support.v7.widget.RecyclerView;

import com.lorrivia.xiaozufan.common.NetworkUtil;

class PassOrderScrollListener extends RecyclerView.OnScrollListener {
    final PassOrderFragment fragment;


    PassOrderScrollListener(PassOrderFragment paramPassOrderFragment) {
        this.fragment = paramPassOrderFragment;
    }

    public void onScrollStateChanged(RecyclerView paramRecyclerView, int paramInt) {
        super.onScrollStateChanged(paramRecyclerView, paramInt);
    }

    public void onScrolled(RecyclerView paramRecyclerView, int paramInt1, int paramInt2) {
        super.onScrolled(paramRecyclerView, paramInt1, paramInt2);
        if ((!this.fragment.canLoadMore) || (this.fragment.loading))
            return;
        int i = this.fragment.layoutManager.findFirstVisibleItemPosition();
        int j = this.fragment.layoutManager.findLastVisibleItemPosition();
        if (paramInt2 > 0) {
            if (i == 0)
                return;
            if (j < -3 + this.fragment.orderAdapter.getItemCount())
                return;
            if (!NetworkUtil.isNetworkAvailable())
                return;
            this.fragment.orderAdapter.showLoadMore();
            this.fragment.fetchOrders(this.fragment.page, 2);
            return;
        }
    }
}
