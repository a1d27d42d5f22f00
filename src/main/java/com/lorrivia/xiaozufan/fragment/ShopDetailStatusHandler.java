/*
 * Reacts to a shop-status reset event on the shop detail screen. It copies the matching shop's
 * business state and deliverable time onto the fragment's shop, then redraws the status using the
 * stored remaining seconds.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.task.GetShopTask;

import java.util.Iterator;
import java.util.TreeMap;

class ShopDetailStatusHandler extends EventHandler {
    final ShopDetailFragment fragment;


    ShopDetailStatusHandler(ShopDetailFragment paramShopDetailFragment) {
        this.fragment = paramShopDetailFragment;
    }

    /**
     * Expects a non-empty array, and only a CategoryInfoDTO proceeds. The first sorted non-null
     * key equal to shop's bid is used, and its value must be a ShopDTO.
     */
    public void resetShopStatusEvent(Object[] paramArrayOfObject) {
        if (!(paramArrayOfObject[0] instanceof GetShopTask.ResShopDTO.CategoryInfoDTO)) {
            return;
        }
        GetShopTask.ResShopDTO.CategoryInfoDTO localCategoryInfoDTO = (GetShopTask.ResShopDTO.CategoryInfoDTO) paramArrayOfObject[0];
        TreeMap localTreeMap = localCategoryInfoDTO.getShopList();
        Iterator localIterator = localTreeMap.keySet().iterator();
        while (true) {
            if (!localIterator.hasNext())
                return;
            Long key = (Long) localIterator.next();
            if (key == null)
                continue;
            if (key.longValue() != this.fragment.shop.getBid())
                continue;
            ShopDTO localShopDTO = (ShopDTO) localTreeMap.get(key);
            this.fragment.shop.setBusiness(localShopDTO.getBusiness());
            this.fragment.shop.setCan_delivery_time(localShopDTO.getCan_delivery_time());
            this.fragment.updateBusinessStatus(this.fragment.remainingSeconds);
            return;
        }
    }
}
