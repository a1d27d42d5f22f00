/*
 * Applies the result of one page request of past orders to PassOrderFragment. Both outcomes first
 * end the loading state: they hide the load-more footer, clear the loading flag, and re-enable and
 * stop the pull-to-refresh layout. The captured pageNo decides whether results replace or extend
 * the list and whether an empty or retry state is shown.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.task.GetOrderInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.List;

class PassOrderLoadCallback implements TaskCallback {
    final PassOrderFragment fragment;
    final int pageNo;
    final int loadMode;

    PassOrderLoadCallback(PassOrderFragment paramPassOrderFragment, int pageNo, int loadMode) {
        this.fragment = paramPassOrderFragment;
        this.pageNo = pageNo;
        this.loadMode = loadMode;
    }

    @Override
    public void fail(Object paramObject) {
        handleFailure((GetOrderInfoTask.ResOrderDTO) paramObject);
    }

    public void handleFailure(GetOrderInfoTask.ResOrderDTO resOrderDTO) {
        this.fragment.orderAdapter.hideLoadMore();
        this.fragment.loading = false;
        this.fragment.refreshLayout.setEnabled(true);
        this.fragment.refreshLayout.setRefreshing(false);
        // Only a failed first page shows the retry state; a failed later page leaves the current
        // list in place.
        if (this.pageNo == 0) {
            this.fragment.showState(PassOrderFragment.STATE_RETRY);
        }
    }

    @Override
    public void success(Object paramObject) {
        handleOrders((GetOrderInfoTask.ResOrderDTO) paramObject);
    }

    public void handleOrders(GetOrderInfoTask.ResOrderDTO paramResOrderDTO) {
        this.fragment.orderAdapter.hideLoadMore();
        this.fragment.loading = false;
        this.fragment.refreshLayout.setEnabled(true);
        this.fragment.refreshLayout.setRefreshing(false);
        if ((paramResOrderDTO != null) && (paramResOrderDTO.getResultNum() == 200)) {
            this.fragment.hideBlock();
            List localList = paramResOrderDTO.getResponse().getPay();
            if ((localList != null) && (localList.size() > 0)) {
                // page is incremented before the refresh reset below. If page was 3 and a refresh
                // of page 0 returns rows, it becomes 4 and then 1.
                this.fragment.page += 1;
                if (this.pageNo == 0) {
                    this.fragment.orders.clear();
                    this.fragment.canLoadMore = true;
                }
                this.fragment.orders.addAll(localList);
                this.fragment.orderAdapter.notifyDataSetChanged();
                if (this.loadMode == PassOrderFragment.MODE_REFRESH) {
                    this.fragment.page = 1;
                }
            } else {
                // An empty page stops further load-more requests, and only an empty first page
                // shows the empty state.
                this.fragment.canLoadMore = false;
                if (this.pageNo == 0) {
                    this.fragment.showState(PassOrderFragment.STATE_EMPTY);
                }
            }
        }
    }
}
