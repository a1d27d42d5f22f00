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

class HomePageActivityClosure21 implements FoodAdapter.CartActionListener {
    final HomePageActivity activity;

    HomePageActivityClosure21(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int addHunsuPei(FoodDetailDTO item, FoodDetailDTO newItem) {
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
    public void delCart(FoodAdapter self, FoodDetailDTO delItem) {
        if (NetworkUtil.isNetworkAvailable()) {
            activity.showGrayLoading();
            long userId = activity.session.getUserId();
            new ChangeCartTask(activity.requestQueue, userId > 0 ? userId : activity.session.getTempUserId(),
                    delItem.getaOrderId(), -1, activity.session.getGroupId(),
                    new HomePageActivityClosure21x1(this, delItem, self));
        } else {
            ToastUtil.show(activity.getString(R.string.str_no_network));
        }
    }

    @Override
    public void addCart(FoodAdapter self, View animateView, String imageUrl,
                        long shopId, FoodDetailDTO itemDTO) {
        if (FormatUtils.showCreditPayDialogIfNeeded(activity)) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            activity.showGrayLoading();
            new AddCartTask(activity.requestQueue, shopId, imageUrl,
                    0, activity.session.getGroupId(),
                    new HomePageActivityClosure21x2(this, animateView, itemDTO, self));
        } else {
            ToastUtil.show(activity.getString(R.string.str_no_network));
        }
    }
}
