/*
 * Applies the result of one page request of today's orders to TodayOrderFragment. Both outcomes
 * first end the loading state by hiding the load-more footer, clearing loadingInProgress, and
 * re-enabling and stopping pull-to-refresh. On success, paid and unpaid orders are merged into one
 * page, which replaces the list on page 0 and is appended otherwise.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.task.GetOrderInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TodayOrderLoadCallback implements TaskCallback {
    final TodayOrderFragment fragment;
    final int pageNo;
    final int loadMode;

    TodayOrderLoadCallback(TodayOrderFragment paramTodayOrderFragment, int pageNo, int loadMode) {
        this.fragment = paramTodayOrderFragment;
        this.pageNo = pageNo;
        this.loadMode = loadMode;
    }

    @Override
    public void fail(Object paramObject) {
        handleFailure((GetOrderInfoTask.ResOrderDTO) paramObject);
    }

    public void handleFailure(GetOrderInfoTask.ResOrderDTO resOrderDTO) {
        this.fragment.orderAdapter.hideLoadMore();
        this.fragment.loadingInProgress = false;
        this.fragment.refreshLayout.setEnabled(true);
        this.fragment.refreshLayout.setRefreshing(false);
        // Only a failed first page shows the error state; later pages keep the list shown.
        if (this.pageNo == 0) {
            this.fragment.showLoadState(TodayOrderFragment.STATE_ERROR);
        }
    }

    @Override
    public void success(Object paramObject) {
        handleOrders((GetOrderInfoTask.ResOrderDTO) paramObject);
    }

    public void handleOrders(GetOrderInfoTask.ResOrderDTO paramResOrderDTO) {
        this.fragment.orderAdapter.hideLoadMore();
        this.fragment.loadingInProgress = false;
        this.fragment.refreshLayout.setEnabled(true);
        this.fragment.refreshLayout.setRefreshing(false);
        if ((paramResOrderDTO != null) && (paramResOrderDTO.getResultNum() == 200)) {
            this.fragment.hideBlock();
            GetOrderInfoTask.ResOrderDTO.ResOrderList localResOrderList = paramResOrderDTO.getResponse();
            ArrayList localArrayList = new ArrayList();
            List unpay = null;
            List pay = null;
            if (localResOrderList != null) {
                unpay = localResOrderList.getUnpay();
                pay = localResOrderList.getPay();
            }
            // Paid orders are added before unpaid ones. The merged list is sorted by natural order
            // only when unpaid orders exist, and then every element must be Comparable.
            if ((pay != null) && (pay.size() > 0))
                localArrayList.addAll(pay);
            if ((unpay != null) && (unpay.size() > 0)) {
                localArrayList.addAll(unpay);
                Collections.sort(localArrayList);
            }
            if (localArrayList.size() > 0) {
                // page is incremented before the refresh reset below. For example, it goes from 2
                // to 3, then back to 1 when this load was a refresh.
                this.fragment.page += 1;
                if (this.pageNo == 0) {
                    this.fragment.orders.clear();
                    this.fragment.hasMore = true;
                }
                this.fragment.orders.addAll(localArrayList);
                this.fragment.orderAdapter.notifyDataSetChanged();
                if (this.loadMode == TodayOrderFragment.MODE_REFRESH) {
                    this.fragment.page = 1;
                }
            } else {
                // An empty page stops further load-more requests, and an empty first page shows
                // the no-orders state.
                this.fragment.hasMore = false;
                if (this.pageNo == 0) {
                    this.fragment.showLoadState(TodayOrderFragment.STATE_NO_ORDERS);
                }
            }
        } else if (this.pageNo == 0) {
            // Unlike the past-order callback, a null or non-200 result on the first page also
            // shows the error state.
            this.fragment.showLoadState(TodayOrderFragment.STATE_ERROR);
        }
    }
}
