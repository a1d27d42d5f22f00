/*
 * Handles changes made in the order cart list. confirmHunsuPeiFood submits the activity's pending
 * order through submitOrder(null) and turns its rejection codes into toasts. changeOrderCount
 * sends a count delta for one order entry through ChangeCartTask on the activity's request queue.
 * Both need a network: they show the gray loading overlay first, and without a network they only
 * show a toast.
 */
package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.OrderCartAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.task.ChangeCartTask;

class HomePageCartChangeListener implements OrderCartAdapter.CartChangeListener {
    @Override
    public void confirmHunsuPeiFood() {
        if (NetworkUtil.isNetworkAvailable()) {
            activity.showGrayLoading();
            // Only return codes 2 and 3 produce a message here; any other value shows nothing from
            // this method.
            int submitRet = activity.submitOrder(null);
            // 不符合要求, 查看原因
            if (submitRet == 2) {
                // Code 2 means the shop's hunsu minimum price was not reached. The toast says
                // packing needs at least that many yuan.
                ToastUtil.show(FormatUtils.formatPrice(activity.pendingOrder.getCcShopDTO().getHunsu_minprice()) + "元以上才能打包哦");
            } else
            if (submitRet == 3) {
                ToastUtil.show("暂不支持" +
                        FormatUtils.describeHunsuCombination(activity.pendingOrder.getCcShopDTO(), activity.pendingOrder.getHunsuPeiFoods()) + "的拼法");
            }


        } else {
            ToastUtil.show(activity.getString(R.string.str_no_network));
        }
    }

    @Override
    public void changeOrderCount(int changeCount, OrderContentDTO content) {
        if (NetworkUtil.isNetworkAvailable()) {
            activity.showGrayLoading();
            long userId = activity.session.getUserId();
            // Uses the same temp-id fallback as delete. changeCount is passed through as a signed
            // delta.
            new ChangeCartTask(activity.requestQueue, userId > 0 ? userId : activity.session.getTempUserId(), content.getId(),
                    changeCount, activity.session.getGroupId(), new HomePageChangeCartCallback(this));
        } else {
            ToastUtil.show(activity.getString(R.string.str_no_network));
        }
    }

    final HomePageActivity activity;

    HomePageCartChangeListener(HomePageActivity activity) {
        this.activity = activity;
    }
}
