/*
 * Handles the reply to a shop-time request for one order. The loading dialog is closed first on
 * every reply. On result 200 it takes the first time slot in the map, caches it per order pid in
 * the adapter and gathers that slot's delivery times. It then either assigns a time without asking
 * or shows a chooser dialog whose taps go to DeliveryTimeClickListener.
 */
package com.lorrivia.xiaozufan.adapter;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.lorrivia.xiaozufan.activity.ShoppingCartActivity;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.ShoppingDeliveryDTO;
import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;
import com.lorrivia.xiaozufan.task.GetShopTimeTask.ResShopTimeDTO;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.common.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

class DeliveryTimeCallback implements TaskCallback {
    final ShoppingCartAdapter adapter;
    final ShoppingCartActivity activity;
    final PayOrderDTO dto;
    /**
     * True assigns a delivery time silently; false lets the user pick one from a dialog.
     */
    final boolean autoSelect;

    DeliveryTimeCallback(ShoppingCartAdapter adapter, ShoppingCartActivity activity, PayOrderDTO dto, boolean autoSelect) {
        this.adapter = adapter;
        this.activity = activity;
        this.dto = dto;
        this.autoSelect = autoSelect;
    }


    @Override
    public void fail(Object param) {
        // The task must pass a ResShopTimeDTO; any other type throws ClassCastException here.
        handleShopTimeFailure((ResShopTimeDTO) param);
    }

    @Override
    public void success(Object param) {
        handleShopTime((ResShopTimeDTO) param);
    }

    public void handleShopTime(ResShopTimeDTO resDto) {
        // Runs before any check, so a null or unexpected reply still closes the loading dialog.
        activity.dismissLoadingDialog();

        if (resDto != null) {
            // Only 200 and 33004 get handling; any other result code just closes the dialog.
            if (resDto.getResultNum() == 200) {
                // 当前时间可以进行外卖送餐服务
                TreeMap<String, ShoppingTimeDTO> timeMap = resDto.getResponse();
                if (timeMap != null && timeMap.size() > 0) {

                    Set<String> sets = timeMap.keySet();
                    String currentKey = "";

                    // The loop exits after one step, so only the first key is used; a TreeMap
                    // iterates in ascending key order, so with keys "a" and "b" the slot under "a"
                    // is chosen.
                    Iterator<String> iterator = sets.iterator();
                    while (iterator.hasNext()) {
                        currentKey = iterator.next();
                        break;
                    }

                    if (!TextUtils.isEmpty(currentKey)) {
                        ShoppingTimeDTO currentDto = timeMap.get(currentKey);
                        adapter.shoppingTimes.put(this.dto.getPid(), currentDto);
                        List<ShoppingDeliveryDTO> deliveryDTOList = currentDto.getCcList();
                        List<String> times = new ArrayList<String>();
                        for (ShoppingDeliveryDTO ccDto : deliveryDTOList) {
                            times.add(ccDto.getDelivery());
                        }
                        // An empty list of delivery times shows nothing and leaves the order
                        // unchanged.
                        if (times.size() > 0) {
                            final String[] timesArray = times.toArray(new String[0]);

                            if (autoSelect) {
                                // A time chosen earlier for this pid is kept only if the new list
                                // still offers it. For example, with a stored "12:00" and offered
                                // times ["11:30", "12:00"], "12:00" stays. With offered times
                                // ["11:30"], "11:30" replaces it in the map.
                                String preSelectedDelivery = adapter.candaoMap.get(this.dto.getPid());
                                if (TextUtils.isEmpty(preSelectedDelivery)) {
                                    preSelectedDelivery = timesArray[0];
                                    adapter.candaoMap.put(this.dto.getPid(), preSelectedDelivery);
                                } else {
                                    if (!Arrays.asList(timesArray).contains(preSelectedDelivery)) {
                                        preSelectedDelivery = timesArray[0];
                                        adapter.candaoMap.put(this.dto.getPid(), preSelectedDelivery);
                                    }
                                }

                                this.dto.setCandao(preSelectedDelivery);
                                adapter.notifyDataSetChanged();
                            } else {
                                // The listener gets the same array the dialog shows, so the tapped
                                // index maps straight back to its time string.
                                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context).setTitle("选择到餐时间").setItems(timesArray, new DeliveryTimeClickListener(this, timesArray));
                                AlertDialog customDialog = builder.create();
                                // A tap outside the dialog closes it with no choice, leaving the
                                // order's time as it was.
                                customDialog.setCanceledOnTouchOutside(true);
                                customDialog.show();
                            }
                        }

                    }
                }
            } else if (resDto.getResultNum() == 33004) {
                // 当前时间不可以进行外卖送餐服务
                ToastUtil.show("当前时间不在送餐时间内");
            }
        }
    }

    /**
     * A failure only closes the loading dialog and shows no message.
     */
    public void handleShopTimeFailure(ResShopTimeDTO resDto) {
        activity.dismissLoadingDialog();
    }
}
