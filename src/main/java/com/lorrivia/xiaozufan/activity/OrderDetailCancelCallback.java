package com.lorrivia.xiaozufan.activity;

import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;
import com.lorrivia.xiaozufan.task.CancelOrderTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

class OrderDetailCancelCallback implements TaskCallback<CancelOrderTask.ResDTO> {
    OrderDetailCancelCallback(OrderDetailActivity activity, Object obj, String pids) {
        this.activity = activity;
        this.obj = obj;
        this.pids = pids;
    }

    final OrderDetailActivity activity;

    final Object obj;

    final String pids;

    @Override
    public void success(CancelOrderTask.ResDTO res) {
        activity.hideLoading();
        if (res != null) {
            int result = res.getResultNum();
            if (result != 200) {
                String message = res.getResultMessage();
                if (result == 39006) {
                    message = "订单不存在";
                }
                ToastUtil.show("" + message);
            } else {
                Boolean b = res.getResponse();
                if ((b != null) && b) {
                    if (obj instanceof UnpayOrderInfoDTO) {
                        ((UnpayOrderInfoDTO) obj).setIs_delete(2);
                        activity.handler.removeCallbacks(activity.countdownTask);
                    } else if (obj instanceof FinalOrderDTO) {
                        ((FinalOrderDTO) obj).setTui("y");
                    }
                    activity.showOrderStatus(obj);
                    EventHandler.notifyEvent(EventHandler.Event.cancelOrder, pids);
                    ToastUtil.show("订单已取消");
                }
            }
        }
    }

    @Override
    public void fail(CancelOrderTask.ResDTO res) {
        activity.hideLoading();
    }
}
