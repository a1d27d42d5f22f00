/*
 * Reacts to a shop-status reset event. It finds the currently shown shop in the event's shop map,
 * copies that shop's business state and deliverable time onto the fragment's shopInfo, and then
 * redraws the food list through foodAdapter.
 */
package com.lorrivia.xiaozufan.fragment;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.task.GetShopTask;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * 更新商家状态的事件处理类
 */
class BuyFoodShopStatusHandler extends EventHandler {
    final BuyFoodFragment fragment;


    BuyFoodShopStatusHandler(BuyFoodFragment paramBuyFoodFragment) {
        this.fragment = paramBuyFoodFragment;
    }

    /**
     * Does nothing unless the first argument is a CategoryInfoDTO. Keys are scanned in the
     * TreeMap's sorted order and null keys are skipped. Only the first key equal to shopInfo's bid
     * is used, and its map value must be a ShopDTO.
     */
    public void resetShopStatusEvent(Object[] paramArrayOfObject) {
        if ((paramArrayOfObject == null) || (paramArrayOfObject.length <= 0) || (!(paramArrayOfObject[0] instanceof GetShopTask.ResShopDTO.CategoryInfoDTO))) {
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
            if (key.longValue() != this.fragment.shopInfo.getBid())
                continue;
            ShopDTO localShopDTO = (ShopDTO) localTreeMap.get(key);
            this.fragment.shopInfo.setBusiness(localShopDTO.getBusiness());
            this.fragment.shopInfo.setCan_delivery_time(localShopDTO.getCan_delivery_time());
            this.fragment.foodAdapter.notifyDataSetChanged();
            return;
        }
    }
}
