package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.task.ChangeCartTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

class HomePageChangeCartCallback implements TaskCallback<ChangeCartTask.ResDTO> {

    @Override
    public void success(ChangeCartTask.ResDTO response) {
        outer.activity.hideBlock();
        if (response != null) {
            int resultNum = response.getResultNum();
            if (resultNum == 200) {
                if ("ok".equalsIgnoreCase(response.getResponse())) {
                    outer.activity.queryCart();
                }
            } else {
                String msg = response.getResultMessage();
                if (response.getResultNum() == 32015) {
                    msg = "该菜品一个账号当天只能订一份喔";
                } else if (resultNum == 31019) {
                    EventHandler.notifyEvent(EventHandler.Event.regetShopStatusEvent);
                } else if (resultNum == 31015) {
                    EventHandler.notifyEvent(EventHandler.Event.resetFoodNumEvent);
                }
                ToastUtil.show(FormatUtils.emptyIfNull(msg));
            }
        }
    }

    @Override
    public void fail(ChangeCartTask.ResDTO response) {
        outer.activity.hideBlock();
    }

    final HomePageActivityClosure9 outer;

    HomePageChangeCartCallback(HomePageActivityClosure9 outer) {
        this.outer = outer;
    }
}
