/*
 * Connects the food adapter's cart actions to the home page activity. The hunsu-pei add, remove
 * and reset calls are passed straight through to the activity. Deleting or adding a cart item
 * instead starts a ChangeCartTask or AddCartTask on the activity's request queue. Both of those
 * paths check for a network first and show the gray loading overlay, then give a menu callback
 * this listener plus the item and adapter. With no network they only show a toast.
 */
package com.lorrivia.xiaozufan.activity;

import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.FoodAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.task.AddCartTask;
import com.lorrivia.xiaozufan.task.ChangeCartTask;

class HomePageCartActionListener implements FoodAdapter.CartActionListener {
    final HomePageActivity activity;

    HomePageCartActionListener(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int addHunsuPei(FoodDetailDTO item, FoodDetailDTO newItem) {
        // Returns whatever count or code addFood produces, unchanged, so the adapter sees the
        // activity's own result.
        return activity.addFood(item, newItem);
    }

    @Override
    public void removeHunsuPei(FoodDetailDTO removeItem) {
        activity.removeFood(removeItem);
    }

    @Override
    public void resetHunsuHint() {
        activity.refreshHunsuPanel();
    }

    @Override
    public void delCart(FoodAdapter adapter, FoodDetailDTO delItem) {
        if (NetworkUtil.isNetworkAvailable()) {
            activity.showGrayLoading();
            long userId = activity.session.getUserId();
            // A user id of zero or less means no logged-in user, so the session's temp id is used
            // instead. A count of -1 removes one unit of the item's order entry.
            new ChangeCartTask(activity.requestQueue, userId > 0 ? userId : activity.session.getTempUserId(),
                    delItem.getaOrderId(), -1, activity.session.getGroupId(),
                    new HomePageMenuDecreaseCallback(this, delItem, adapter));
        } else {
            ToastUtil.show(activity.getString(R.string.str_no_network));
        }
    }

    @Override
    public void addCart(FoodAdapter adapter, View animateView, String cartKey,
                        long userId, FoodDetailDTO itemDTO) {
        // When the credit-pay dialog is shown, the add stops here, before the network check and
        // before the loading overlay appears.
        if (FormatUtils.showCreditPayDialogIfNeeded(activity)) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            activity.showGrayLoading();
            // Unlike delCart, the user id comes from the adapter as is, with no fallback to the
            // temp id.
            new AddCartTask(activity.requestQueue, userId, cartKey,
                    0, activity.session.getGroupId(),
                    new HomePageMenuAddCallback(this, animateView, itemDTO, adapter));
        } else {
            ToastUtil.show(activity.getString(R.string.str_no_network));
        }
    }
}
