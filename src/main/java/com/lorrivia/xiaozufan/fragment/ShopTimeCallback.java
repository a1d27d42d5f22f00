/*
 * Turns the shop's time-slot response into a business status on ShopDetailFragment. The deadline
 * text is first set to the resting label. The rest time of the last slot in the response map then
 * decides the remaining seconds passed to updateBusinessStatus.
 */
package com.lorrivia.xiaozufan.fragment;

import android.text.TextUtils;

import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;
import com.lorrivia.xiaozufan.task.GetShopTimeTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.Iterator;
import java.util.TreeMap;

class ShopTimeCallback implements TaskCallback {
    final ShopDetailFragment fragment;


    ShopTimeCallback(ShopDetailFragment paramShopDetailFragment) {
        this.fragment = paramShopDetailFragment;
    }

    @Override
    public void fail(Object paramObject) {
        handleShopTimeFailure((GetShopTimeTask.ResShopTimeDTO) paramObject);
    }

    public void handleShopTimeFailure(GetShopTimeTask.ResShopTimeDTO resShopTimeDTO) {
    }

    @Override
    public void success(Object paramObject) {
        handleShopTime((GetShopTimeTask.ResShopTimeDTO) paramObject);
    }

    public void handleShopTime(GetShopTimeTask.ResShopTimeDTO paramResShopTimeDTO) {
        this.fragment.deadlineView.setText("休息中");
        // A missing or non-200 response, or no response map, reports -1 as the remaining time.
        if ((paramResShopTimeDTO == null) || (paramResShopTimeDTO.getResultNum() != 200)
                || (paramResShopTimeDTO.getResponse() == null)) {
            this.fragment.updateBusinessStatus(-1);
            return;
        }

        // 取最后一个时间段
        String lastKey = "";
        // The TreeMap yields keys in ascending order, so the last key iterated is the greatest. An
        // empty map leaves lastKey empty, and the method returns with only the label changed.
        TreeMap localTreeMap = paramResShopTimeDTO.getResponse();
        Iterator localIterator = localTreeMap.keySet().iterator();
        while (true) {
            if (!localIterator.hasNext()) {
                break;
            }
            lastKey = (String) localIterator.next();
        }

        if (TextUtils.isEmpty(lastKey)) {
            return;
        }

        String restTime = ((ShoppingTimeDTO) localTreeMap.get(lastKey)).getRest_time();
        // A rest time of "no", in any letter case, leaves the status unchanged. Any other value
        // must parse as an int; for example, "3600" gives 3600.
        if (!"no".equalsIgnoreCase(restTime)) {
            int remainSecond = Integer.parseInt(restTime);
            fragment.updateBusinessStatus(remainSecond);
        }
    }
}
