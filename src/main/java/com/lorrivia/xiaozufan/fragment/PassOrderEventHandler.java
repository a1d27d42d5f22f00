/*
 * Applies order events to the past-order list held by the fragment. Each handler scans
 * fragment.orders for the first FinalOrderDTO matching the given id, changes one flag on it and
 * refreshes orderAdapter. Entries of other types are skipped, and an unmatched id changes nothing.
 */
package com.lorrivia.xiaozufan.fragment;

import android.text.TextUtils;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;

import java.util.Iterator;

class PassOrderEventHandler extends EventHandler {
    final PassOrderFragment fragment;

    PassOrderEventHandler(PassOrderFragment paramPassOrderFragment) {
        this.fragment = paramPassOrderFragment;
    }

    /**
     * The order id arrives as a String and is compared with the pid turned into text, so an id of
     * "1024" matches pid 1024. A match is marked by setting tui to "y".
     */
    public void cancelOrder(Object[] paramArrayOfObject) {
        if ((paramArrayOfObject == null) || (paramArrayOfObject.length <= 0))
            return;
        String orderId = (String) paramArrayOfObject[0];
        if (TextUtils.isEmpty(orderId))
            return;
        Iterator localIterator = this.fragment.orders.iterator();
        while (true) {
            if (!localIterator.hasNext())
                return;
            Object localObject = localIterator.next();
            if (!(localObject instanceof FinalOrderDTO))
                continue;
            FinalOrderDTO localFinalOrderDTO = (FinalOrderDTO) localObject;
            if (!orderId.equals("" + localFinalOrderDTO.getPid()))
                continue;
            localFinalOrderDTO.setTui("y");
            this.fragment.orderAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Here the id arrives as a Long and is compared numerically with pid, so the first argument
     * must be a Long for the cast to succeed.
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
