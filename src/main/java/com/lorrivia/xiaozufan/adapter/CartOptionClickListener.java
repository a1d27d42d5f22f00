/*
 * Routes taps on the shopping-cart payment page to their actions. It chooses the action from an
 * Integer kind stored in the view tag under R.layout.activity_shopping_cart; per-shop rows also
 * carry their PayOrderDTO under R.layout.item_cart_order. It keeps no state of its own and reads
 * or changes what the shared ShoppingCartAdapter holds: amounts due, the balance choice, delivery
 * mode, chosen delivery times, points conversion and vouchers. Submitting checks login and
 * address, flattens all cart orders into delimited strings and sends them through CreateOrderTask,
 * with CreateOrderCallback handling the reply. Several branches cast the adapter's context to
 * Activity or ShoppingCartActivity, so the adapter must be built with that activity.
 */
package com.lorrivia.xiaozufan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.AddDestinationActivity;
import com.lorrivia.xiaozufan.activity.ChangeInfoActivity;
import com.lorrivia.xiaozufan.activity.ChooseFanpiaoActivity;
import com.lorrivia.xiaozufan.activity.ShoppingCartActivity;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.model.JifenPrizeDTO;
import com.lorrivia.xiaozufan.model.PayOrderDTO;
import com.lorrivia.xiaozufan.model.ShoppingDeliveryDTO;
import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.CreateOrderTask;

import java.util.List;

/**
 * 订单其余项点击事件
 */
class CartOptionClickListener implements View.OnClickListener {

    /**
     * Adapter whose fields and helpers every branch reads and writes; the listener only holds this
     * reference.
     */
    final ShoppingCartAdapter cartAdapter;

    CartOptionClickListener(ShoppingCartAdapter cartAdapter) {
        this.cartAdapter = cartAdapter;
    }

    @Override
    public void onClick(View v) {
        // 点击项的类型
        int option = (Integer) v.getTag(R.layout.activity_shopping_cart);

        if (option == 1) {
            MobclickAgent.onEvent(cartAdapter.context, "event_pay_page_beizhu");
            // 按店铺添加备注
            PayOrderDTO order = (PayOrderDTO) v.getTag(R.layout.item_cart_order);

            Intent intent = new Intent(cartAdapter.context, ChangeInfoActivity.class);

            intent.putExtra("extra_hint", "卖家会尽量满足哦~");

            intent.putExtra("extra_title", "添加备注");

            intent.putExtra("extra_request_code", ShoppingCartActivity.REQUEST_BEIZHU);

            // 备注最多长度
            intent.putExtra("extra_max_length", 40);

            intent.putExtra("extra_order_id", order.getPid());

            intent.putExtra("extra_content", order.getBeizhu());

            // The editor is started for result with REQUEST_BEIZHU, so its reply reaches the
            // activity's onActivityResult; this cast requires the adapter context to be an
            // Activity.
            Activity activity = (Activity) cartAdapter.context;

            activity.startActivityForResult(intent, ShoppingCartActivity.REQUEST_BEIZHU);
        } else if (option == 2) {
            MobclickAgent.onEvent(cartAdapter.context, "event_pay_page_dao_time");
            // 时间信息
            PayOrderDTO order = (PayOrderDTO) v.getTag(R.layout.item_cart_order);

            cartAdapter.loadShopTime(order, false);
        } else if (option == 3) {
            ShoppingCartActivity activity = (ShoppingCartActivity) cartAdapter.context;

            // Worked example: needPay 12.6 with the balance checked and balancePay 5 gives 17.6,
            // which is floored to 17 and passed to prepareJifenDialog as the ceiling.
            double price = cartAdapter.needPay;

            if (cartAdapter.balanceChecked) {
                // 选择了余额，那么就要合并显示
                price = price + cartAdapter.balancePay;
            }

            int max = (int) Math.floor(price);
            // 打开积分兑换金额窗口
            activity.prepareJifenDialog(max);
        } else if (option == ShoppingCartAdapter.CLICK_CONVERT_PRIZE) {
            ShoppingCartActivity activity = (ShoppingCartActivity) cartAdapter.context;

            activity.openJifenPrize();
        } else if (option == ShoppingCartAdapter.CLICK_SUBMIT) {
            MobclickAgent.onEvent(cartAdapter.context, "event_pay_page_to_pay");
            MobclickAgent.onEvent(cartAdapter.context, "event_ld_order_submit");

            // The submit checks run in this order: login, deleted address, then address group. Any
            // failure returns before the order strings are built or a request is sent.
            long userId = cartAdapter.userSession.getUserId();

            if (userId <= 0) {
                // 未登录，跳转到添加地址页面
                Intent intent = new Intent(cartAdapter.context, AddDestinationActivity.class);

                cartAdapter.context.startActivity(intent);

                return;
            }

            // 判断地址是否被删除了
            boolean isDelete = FormatUtils.isAddressDeleted((Activity) cartAdapter.context);

            if (isDelete) {
                return;
            }

            // When no cached user info exists, the group comparison is skipped and submission
            // continues.
            UserInfoDTO userInfo = UserInfoDao.getInstance().getById(userId);

            // 用户的 hid 与当前分组不一致时重新选择地址
            if (userInfo != null && userInfo.getHid() != cartAdapter.userSession.getGroupId()) {
                Intent intent = new Intent(cartAdapter.context, AddDestinationActivity.class);

                cartAdapter.context.startActivity(intent);

                return;
            }

            // The loop flattens every cart order into three strings. Example: pids 12 and 34, a
            // remark only on 34, and slots 5.7 and 5.9 give orderIds "12-34", remark "34:-:text"
            // and deliveryTime "12:5.7-34:5.9".
            String orderIds = "";
            String deliveryTime = "";
            String remark = "";

            for (int i = 0; i < cartAdapter.payOrders.size(); i++) {
                PayOrderDTO order = cartAdapter.payOrders.get(i);

                long id = order.getPid();

                if (i == 0) {
                    orderIds = orderIds + id;
                } else {
                    orderIds = orderIds + "-" + id;
                }

                String orderRemark = order.getBeizhu();

                if (!TextUtils.isEmpty(orderRemark)) {
                    // The -:- separator is added only between remarks, so orders without a remark
                    // leave no empty entry.
                    if (remark.length() > 0) {
                        remark = remark + "-:-" + id + ":-:" + orderRemark;
                    } else {
                        remark = remark + id + ":-:" + orderRemark;
                    }
                }

                String candao = order.getCandao();

                // An order without a chosen delivery time stops the whole submission with a toast
                // naming its shop. Strings built so far are dropped and no request goes out.
                if (TextUtils.isEmpty(candao)) {
                    // 还没有选择预计送达时间
                    ToastUtil.show("请选择 " + order.getShop_name() + " 送餐时间");
                    return;
                }

                // The chosen delivery text is matched back to its slot to send
                // "outerCcId.itemCcId". If no times were loaded for this pid, or no slot text
                // equals candao, the entry is sent as "pid:" with an empty time.
                ShoppingTimeDTO shoppingTime = cartAdapter.shoppingTimes.get(id);

                String timeStr = "";
                if (shoppingTime != null) {
                    for (ShoppingDeliveryDTO item : shoppingTime.getCcList()) {
                        if (candao.equals(item.getDelivery())) {
                            timeStr = "" + shoppingTime.getCcId() + "." + item.getCcId();
                            break;
                        }
                    }
                }

                if (i == 0) {
                    deliveryTime = deliveryTime + id + ":" + timeStr;
                } else {
                    deliveryTime = deliveryTime + "-" + id + ":" + timeStr;
                }
            }

            String jifen2money = "";
            double jifen2price = 0;

            // 积分兑换礼品
            if (cartAdapter.jifenConvert != null) {
                // Every prize in the list is encoded as id:count and joined with "-", including
                // prizes whose count is 0, e.g. "8:2-9:0".
                List<JifenPrizeDTO> data = cartAdapter.jifenConvert.getJifenPrizeList();

                for (int i = 0; i < data.size(); i++) {
                    JifenPrizeDTO prize = data.get(i);

                    int aCount = prize.getaCount();

                    if (i == 0) {
                        // 商品ID+产品数量
                        jifen2money = jifen2money + prize.getId() + ":" + aCount;
                    } else {
                        jifen2money = jifen2money + "-" + prize.getId() + ":" + aCount;
                    }
                }

                // 积分抵扣为多少钱
                jifen2price = cartAdapter.jifenConvert.getConvert2Money();
            }

            String fanpiaoIds = cartAdapter.getFanpiaoIds();

            // 是否使用余额
            double balancePay = 0;
            if (cartAdapter.balanceChecked) {
                balancePay = cartAdapter.balancePay;
            }

            // Alipay or WeChat with a computePayTotal() of exactly 0 is submitted as the balance
            // pay type instead; every other delivery mode is sent unchanged.
            int ccPayType = cartAdapter.deliveryMode;

            // 方式为 1 或 2 且需支付金额为 0 时，按方式 3 提交
            if ((cartAdapter.deliveryMode == PayOrderDTO.PAY_TYPE_ALI || cartAdapter.deliveryMode == PayOrderDTO.PAY_TYPE_WX)
                    && cartAdapter.computePayTotal() == 0) {
                ccPayType = PayOrderDTO.PAY_TYPE_BALANCE;
            }

            // These analytics events follow payType, while the type actually submitted is
            // ccPayType, derived from deliveryMode above.
            if (cartAdapter.payType == PayOrderDTO.PAY_TYPE_DAO) {
                MobclickAgent.onEvent(v.getContext(), "event_ld_pay_dao");
            } else if (cartAdapter.payType == PayOrderDTO.PAY_TYPE_WX) {
                MobclickAgent.onEvent(v.getContext(), "event_ld_pay_wx");
            } else if (cartAdapter.payType == PayOrderDTO.PAY_TYPE_ALI) {
                MobclickAgent.onEvent(v.getContext(), "event_ld_pay_ali");
            }

            if (NetworkUtil.isNetworkAvailable()) {
                ShoppingCartActivity activity = (ShoppingCartActivity) cartAdapter.context;

                // The loading dialog opened here is closed by CreateOrderCallback on both success
                // and failure.
                activity.showLoadingDialog();

                // The listener gets the joined order ids before the request is sent, so it has
                // them whatever the outcome.
                if (cartAdapter.orderIdsListener != null) {
                    cartAdapter.orderIdsListener.setOrderIds(orderIds);
                }

                // 支付与回调
                new CreateOrderTask.Builder(cartAdapter.requestQueue)
                        .setLoginUserId(userId)
                        .setTempUserId(cartAdapter.userSession.getTempUserId())
                        .setOrderId(orderIds)
                        .setGroupId(cartAdapter.userSession.getGroupId())
                        .setPayType(ccPayType)
                        .setBalance(balancePay)
                        .setJifen2Prize(jifen2money)
                        .setDeliveryTime(deliveryTime)
                        .setJifen2Money(jifen2price)
                        .setFanpiao(fanpiaoIds)
                        .setBeizhu(remark)
                        .build(
                                new CreateOrderCallback(this, activity, userId)
                        );
            } else {
                ToastUtil.show(cartAdapter.context.getResources().getString(R.string.str_no_network));
            }
        } else if (option == ShoppingCartAdapter.CLICK_CHOOSE_FANPIAO) {
            cartAdapter.firstLoad = false;

            Intent intent = new Intent(cartAdapter.context, ChooseFanpiaoActivity.class);

            intent.putExtra("extra_fanpiao", cartAdapter.fanpiaoMap);

            cartAdapter.context.startActivity(intent);
        } else if (option == ShoppingCartAdapter.CLICK_USER_INFO) {
            Intent intent = new Intent(cartAdapter.context, AddDestinationActivity.class);

            cartAdapter.context.startActivity(intent);
        } else if (option == ShoppingCartAdapter.CLICK_PAY_DAO || option == ShoppingCartAdapter.CLICK_PAY_WX
                || option == ShoppingCartAdapter.CLICK_PAY_ALI) {
            // Payment-method rows are handled by the adapter itself, which gets both the view and
            // the option kind.
            cartAdapter.handlePayOptionClick(v, option);
        }
    }
}
