/*
 * Applies order events to today's order list, which mixes unpaid and finished orders. Each handler
 * finds the first matching entry in fragment.orders, changes one flag on it and refreshes
 * orderAdapter. With no match, nothing changes.
 */
package com.lorrivia.xiaozufan.fragment;

import android.text.TextUtils;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;

import java.util.Iterator;

class TodayOrderEventHandler extends EventHandler {
    final TodayOrderFragment fragment;


    TodayOrderEventHandler(TodayOrderFragment paramTodayOrderFragment) {
        this.fragment = paramTodayOrderFragment;
    }

    /**
     * Matches either kind of entry. An UnpayOrderInfoDTO matches by its pids text and is marked
     * with is_delete 2; a FinalOrderDTO matches by its pid as text and is marked with tui "y".
     */
    public void cancelOrder(Object[] paramArrayOfObject) {
        String orderId;
        if ((paramArrayOfObject == null) || (paramArrayOfObject.length <= 0))
            return;
        orderId = (String) paramArrayOfObject[0];
        if (!TextUtils.isEmpty(orderId)) {
            Iterator localIterator = this.fragment.orders.iterator();
            while (true) {
                if (!localIterator.hasNext())
                    return;
                Object localObject = localIterator.next();
                // Whichever kind matches first in list order is the one changed. For example, an
                // id "88" hits an unpaid entry whose pids is "88" before a later paid entry with
                // pid 88.
                if ((localObject instanceof UnpayOrderInfoDTO)) {
                    UnpayOrderInfoDTO localUnpayOrderInfoDTO = (UnpayOrderInfoDTO) localObject;
                    if (!orderId.equals(localUnpayOrderInfoDTO.getPids()))
                        continue;
                    localUnpayOrderInfoDTO.setIs_delete(2);
                    this.fragment.orderAdapter.notifyDataSetChanged();
                    return;
                }
                if (!(localObject instanceof FinalOrderDTO))
                    continue;
                FinalOrderDTO localFinalOrderDTO = (FinalOrderDTO) localObject;
                if (!orderId.equals("" + localFinalOrderDTO.getPid()))
                    continue;
                localFinalOrderDTO.setTui("y");
                this.fragment.orderAdapter.notifyDataSetChanged();
                return;
            }

        } else {
            return;
        }
    }

    /**
     * Only FinalOrderDTO entries can be praised. The id must be a Long and is compared numerically
     * with pid, so unpaid entries are never matched.
     */
    public void praiseFood(Object[] paramArrayOfObject) {
        if ((paramArrayOfObject == null) || (paramArrayOfObject.length <= 0))
            return;
        long orderId = ((Long) paramArrayOfObject[0]).longValue();
        Iterator localIterator = this.fragment.orders.iterator();
        while (true) {
            if (!localIterator.hasNext())
                return;
            Object localObject = localIterator.next();
            if (!(localObject instanceof FinalOrderDTO))
                continue;
            FinalOrderDTO localFinalOrderDTO = (FinalOrderDTO) localObject;
            if (orderId != localFinalOrderDTO.getPid())
                continue;
            localFinalOrderDTO.setIs_praise(true);
            this.fragment.orderAdapter.notifyDataSetChanged();
            return;
        }
    }
}
