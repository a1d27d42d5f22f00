/*
 * Shows one shop's detail page from the ShopDTO passed in the arguments under "extra_shop_info":
 * name, address, rating, invoice and online-payment badges, sorted promotions, delivery times,
 * compensation badge and three rows of photos. onCreateView builds the image options, reads the
 * DTO and binds the views, then showShopInfo fills them, starts a shop-time request when the
 * network is up and registers a resetShopStatusEvent handler. ShopTimeCallback,
 * ShopDetailStatusHandler and ShopDetailCountdownTask all hold this fragment. updateBusinessStatus
 * renders the business state and, while the shop is open, re-posts the countdown task each second
 * through the shared handler. onDetach unregisters the handler, cancels the countdown and clears
 * the photo drawables.
 */
package com.lorrivia.xiaozufan.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.FoodAdapter;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.ArgsRunnable;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.PromotionComparator;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.PromotionDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.ShopInfoDTO;
import com.lorrivia.xiaozufan.model.ShoppingDeliveryDTO;
import com.lorrivia.xiaozufan.model.ShoppingTimeDTO;
import com.lorrivia.xiaozufan.task.GetShopTimeTask;
import com.lorrivia.xiaozufan.view.PhoneListDialog;
import com.lorrivia.xiaozufan.view.ScaleImageView;
import com.lorrivia.xiaozufan.view.ShopActView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class ShopDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * 店铺信息
     */
    ShopDTO shop;
    /**
     * Host record last handed to showShopTimes; it is written only when the shop has a non-null
     * host.
     */
    private ShopInfoDTO shopInfo;
    private TextView shopNameView;
    private TextView shopAddressView;
    /**
     * Status line written by updateBusinessStatus, either the countdown or a closed or busy
     * message.
     */
    TextView deadlineView;
    private ImageView phoneIcon;
    /**
     * 活动，在线支付，发票信息
     */
    private LinearLayout actLayout;
    private TextView actText;// 商家活动标题栏
    private View onlinePayView;
    private View fapiaoView;
    private TextView shopSupportText;
    private View shopSupportLayout;
    /**
     * 是否为赔偿商家：在赔商家、升级商家
     */
    private View compensateLayout;
    private ImageView compensateIcon;
    private TextView compensateText;
    /**
     * 送餐时间表
     */
    private TextView orderTimeText;
    /**
     * 商家信息相关的
     *
     */
    private View shopInfoTitle;
    private View shopInfoLayout;
    private LinearLayout mendianLayout;
    private LinearLayout zhizhaoLayout;
    private LinearLayout chufangLayout;
    private RatingBar ratingBar;
    /**
     * Built in onCreateView before showShopInfo runs, because showPictures passes it to every
     * image load; RGB_565 uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions imageOptions;
    /**
     * 事件处理
     */
    private EventHandler eventHandler;
    /**
     * The handler and the exact event array are kept so that unregisterEventHandler removes what
     * registerEventHandler added.
     */
    private EventHandler.Event[] events;

    private RequestQueue requestQueue = AppContext.getInstance().getRequestQueue();

    /**
     * Posts countdownTask; onDetach removes its pending runs from this same handler.
     */
    private Handler handler = new Handler();
    /**
     * Promotion views built by the latest showPromotions call; cleared and rebuilt on each call.
     */
    List<ShopActView> actViews = new ArrayList<>();
    /**
     * Given the next remaining-seconds value through setArgs before each one-second post; set to
     * null in onDetach after its pending runs are removed.
     */
    private ArgsRunnable countdownTask = new ShopDetailCountdownTask(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_detail, container, false);
        imageOptions = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.ic_feedback).
                showImageOnFail(R.drawable.img_food_default_normal)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // getArguments() must be non-null here. If the "extra_shop_info" entry is missing, shop is
        // null and showShopInfo fills nothing, leaving the views as inflated.
        shop = (ShopDTO) getArguments().getSerializable("extra_shop_info");
        // Views must be bound before showShopInfo writes into them.
        bindViews(rootView);
        showShopInfo();
        return rootView;
    }

    private void bindViews(View rootView) {
        shopNameView = (TextView) rootView.findViewById(R.id.tv_shop_name);
        shopAddressView = (TextView) rootView.findViewById(R.id.tv_shop_address);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_shop);
        deadlineView = (TextView) rootView.findViewById(R.id.tv_deadline);
        phoneIcon = (ImageView) rootView.findViewById(R.id.iv_shop_phone);
        actLayout = (LinearLayout) rootView.findViewById(R.id.ll_act);
        actText = (TextView) rootView.findViewById(R.id.tv_act);
        onlinePayView = rootView.findViewById(R.id.ll_online_pay);
        fapiaoView = rootView.findViewById(R.id.ll_fapiao);
        shopSupportText = (TextView) rootView.findViewById(R.id.tv_shop_support);
        shopSupportLayout = rootView.findViewById(R.id.ll_shop_support);
        compensateLayout = rootView.findViewById(R.id.ll_compensate);
        compensateIcon = (ImageView) rootView.findViewById(R.id.iv_compensate);
        compensateText = (TextView) rootView.findViewById(R.id.tv_compensate);
        orderTimeText = (TextView) rootView.findViewById(R.id.tv_order_time);
        shopInfoTitle = rootView.findViewById(R.id.tv_shop_info);
        shopInfoLayout = rootView.findViewById(R.id.ll_shop_info);
        mendianLayout = (LinearLayout) rootView.findViewById(R.id.ll_mendian);
        zhizhaoLayout = (LinearLayout) rootView.findViewById(R.id.ll_zhizhao);
        chufangLayout = (LinearLayout) rootView.findViewById(R.id.ll_chufang);
        // Phone icon clicks go to onClick, which opens the number list.
        phoneIcon.setOnClickListener(this);
    }

    /**
     * Turns seconds into HH:MM:SS. For example, 3725 gives hour 1 with 125 seconds left in that
     * hour, then minute 2 and second 5, so "01:02:05". The "%1$,02d" pattern zero-pads to two
     * digits and also enables grouping separators.
     */
    private String formatCountdown(int totalSeconds) {
        String deadlineStr = "";
        int hour = totalSeconds / (60 * 60);// 小时
        deadlineStr += String.format("%1$,02d", hour);
        deadlineStr += ":";
        int secondsInHour = totalSeconds - (hour * 60 * 60);
        int minute = secondsInHour / 60;// 分钟
        deadlineStr += String.format("%1$,02d", minute);
        deadlineStr += ":";
        int secondsLeft = (secondsInHour - minute * 60) % 3600;
        deadlineStr += String.format("%1$,02d", secondsLeft);
        return deadlineStr;
    }

    /**
     * Does nothing for a null shop, so no event handler is registered in that case. Otherwise it
     * fills each section in turn and registers for status resets last.
     */
    private void showShopInfo() {
        if (shop != null) {
            // Without a network the shop-time request is skipped, so nothing here starts the
            // countdown line.
            if (NetworkUtil.isNetworkAvailable()) {
                fetchShopTime();
            }

            shopAddressView.setText(FormatUtils.emptyIfNull(shop.getAddress()));
            shopNameView.setText(FormatUtils.emptyIfNull(shop.getFront_name()));
            int fapiao = shop.getFapiao();
            int online_pay = shop.getOnline_pay();
            // Each badge shows only for the exact value 1; any other value hides it.
            if (fapiao == 1) {
                fapiaoView.setVisibility(View.VISIBLE);
            } else {
                fapiaoView.setVisibility(View.GONE);
            }
            if (online_pay == 1) {
                onlinePayView.setVisibility(View.VISIBLE);
            } else {
                onlinePayView.setVisibility(View.GONE);
            }

            String front_phone = shop.getFront_phone();
            if (!TextUtils.isEmpty(front_phone)) {
                // Full-width commas are turned into ASCII commas before splitting, the same way
                // onClick does. split drops trailing empty strings, so a value made only of commas
                // such as ",," gives an empty array and hides the icon, while "123,456" gives two
                // entries.
                front_phone = front_phone.replaceAll("，", ",");
                String[] telArr = front_phone.split(",");
                if (telArr.length > 0) {
                    phoneIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneIcon.setVisibility(View.GONE);
                }
            } else {
                phoneIcon.setVisibility(View.GONE);
            }

            // showPromotions reads shop.getCcPromotions() without a null check, so that list must
            // exist.
            showPromotions(actLayout, shop);
            final ShopInfoDTO shopHost = shop.getShop_host();
            // 赔偿权限
            float rating = 0f;
            if (shopHost != null) {
                showShopTimes(shopHost);
                rating = shopHost.getStar();
                // A positive upgrade date picks the upgraded-compensation icon and text; 0 or a
                // negative value picks the plain ones.
                if (shopHost.getUpgrade_date() > 0) {
                    compensateIcon.setBackgroundResource(R.drawable.ic_support_compensate_shop_upgrade);
                    compensateText.setText(R.string.str_compensate_upgrade);
                } else {
                    compensateIcon.setBackgroundResource(R.drawable.ic_support_compensate_shop);
                    compensateText.setText(R.string.str_compensate);
                }
            }
            ratingBar.setRating(rating);
            List<String> ccShopPics = shop.getCcShopPics();
            List<String> mendian_pic_big = shop.getMendian_pic_big();
            List<String> chufang_pic_big = shop.getChufang_pic_big();
            // The whole shop-info block is hidden only when all three photo lists are null or
            // empty. Otherwise each list is drawn, and showPictures hides its own row when that
            // list is empty.
            if ((ccShopPics == null || ccShopPics.size() == 0)
                    && (mendian_pic_big == null || mendian_pic_big.size() == 0)
                    && (chufang_pic_big == null || chufang_pic_big.size() == 0)) {
                shopInfoTitle.setVisibility(View.GONE);
                shopInfoLayout.setVisibility(View.GONE);
            } else {
                shopInfoTitle.setVisibility(View.VISIBLE);
                shopInfoLayout.setVisibility(View.VISIBLE);
                // Every caller passes an empty title, so showPictures adds no title rows here.
                showPictures(zhizhaoLayout, ccShopPics, "");
                showPictures(mendianLayout, mendian_pic_big, "");
                showPictures(chufangLayout, chufang_pic_big, "");
            }
            // Registered after all views are filled, and only when shop is non-null.
            registerEventHandler();
        }
    }

    private void registerEventHandler() {
        eventHandler = new ShopDetailStatusHandler(this);
        events = new EventHandler.Event[]{EventHandler.Event.resetShopStatusEvent};
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEventHandler() {
        EventHandler.removeEventHandler(events, eventHandler);
    }

    private void fetchShopTime() {
        // Asks for the shop's times using the session's group id and the shop's bid; the result is
        // handed to ShopTimeCallback, which holds this fragment.
        new GetShopTimeTask(requestQueue, UserSession.getInstance().getGroupId(), shop.getBid(), 0, new ShopTimeCallback(this));
    }

    /**
     * Stores the seconds, then maps shop.getBusiness() to the status text: 2 means ordering is
     * over, 3 means busy, 1 means open, 4 gives a delivery-time text from FoodAdapter, and any
     * other value means resting. When the code is 1 and seconds are positive, it shows the
     * countdown and queues the next tick with one second less. For example, 90 shows "00:01:30"
     * and queues 89. Zero or fewer seconds shows resting and queues nothing, which ends the chain.
     */
    final void updateBusinessStatus(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
        int business = shop.getBusiness();
        deadlineView.setVisibility(View.VISIBLE);
        String bizMsg;
        if (business == 2) {// 本店当日停止订餐
            bizMsg = "订餐结束";
        } else if (business == 3) {// 商家客户太多，暂时不接单
            bizMsg = "商家忙碌，无法接单";
        } else if (business == 1) {// 1-正常营业
            if (remainingSeconds > 0) {
                bizMsg = "订餐剩余时间:" + formatCountdown(remainingSeconds);
                // 每秒递减剩余时间并刷新显示
                countdownTask.setArgs(remainingSeconds - 1);
                // postDelayed adds a further run without removing one that is already pending.
                handler.postDelayed(countdownTask, 1000);
            } else {
                bizMsg = "休息中";
            }
        } else if (business == 4) {
            bizMsg = FoodAdapter.formatDeliverySuffix(shop.getCan_delivery_time());
        } else {
            bizMsg = "休息中";
        }
        deadlineView.setText(bizMsg);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEventHandler();
        // Pending ticks are removed before the task is set to null, so no countdown run fires
        // after detach.
        handler.removeCallbacks(countdownTask);
        countdownTask = null;
        recycleBitmaps(zhizhaoLayout);
        recycleBitmaps(mendianLayout);
        recycleBitmaps(chufangLayout);
    }

    /**
     * 清空布局中的图片
     *
     * @param layout 布局
     */
    private void recycleBitmaps(LinearLayout layout) {
        int count = layout.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                View view = layout.getChildAt(i);
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        if (drawable instanceof BitmapDrawable) {
                            imageView.setImageDrawable(null);   // 图片仍在ImageLoader的缓存中, 不能recycle
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示商家活动列表
     *
     * @param layout 布局
     * @param shop   商家信息
     */
    private void showPromotions(LinearLayout layout, ShopDTO shop) {
        // Clearing both the layout and actViews first keeps repeated calls from duplicating
        // entries.
        layout.removeAllViews();
        actViews.clear();
        List<PromotionDTO> promotionList = shop.getCcPromotions();
        if (promotionList.size() > 0) {
            // Sorts the DTO's own list in place, so the shop object keeps the new order.
            Collections.sort(promotionList, promotionComparator);
            actText.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            for (PromotionDTO promotion : promotionList) {
                ShopActView actView = new ShopActView(getActivity());
                actView.setTextSize(14);
                actView.setPadding(0, FormatUtils.dpToPx(15), 0, 0);
                String type = promotion.getPromotionType();
                String message = promotion.getPromotionContent();
                actView.setAct(type, message);
                actViews.add(actView);
            }
            // Each view is detached from any earlier parent first, because ViewGroup.addView
            // throws IllegalStateException for a child that already has one.
            for (int i = 0; i < actViews.size(); i++) {
                ShopActView actView = actViews.get(i);
                ViewGroup vg = (ViewGroup) actView.getParent();
                if (vg != null) {
                    vg.removeView(actView);
                }
                layout.addView(actView);
            }
        } else {
            actText.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示大图
     *
     * @param layout 布局
     */
    private void showPictures(LinearLayout layout, List<String> bigPics, String title) {
        if (bigPics != null && bigPics.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // 添加标题栏
            if (!TextUtils.isEmpty(title)) {
                final TextView textView = new TextView(getActivity());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(getResources().getColor(R.color.color_text));
                textView.setHeight(FormatUtils.dpToPx(40));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setText(title);
                layout.addView(textView);
            }
            for (int i = 0; i < bigPics.size(); i++) {
                ScaleImageView imageView = new ScaleImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int dp5 = FormatUtils.dpToPx(5);
                imageView.setPadding(0, dp5, 0, dp5);
                layout.addView(imageView);
                ImageLoader.getInstance().displayImage(bigPics.get(i), imageView, imageOptions);
            }
        } else {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the delivery schedule from the host's TreeMap, visiting keys in ascending order. Each
     * entry with a non-empty list adds its desc followed by "：", then one "<order>订 <delivery>到"
     * line per slot, each ending in a newline. For example, desc X with one slot from 10:00 to
     * 11:30 gives "X：\n10:00订 11:30到". A null or empty map leaves the text unchanged.
     */
    private void showShopTimes(ShopInfoDTO shopHost) {
        this.shopInfo = shopHost;
        if (this.shopInfo == null) return;
        TreeMap<String, ShoppingTimeDTO> treeMap = shopInfo.getTime_list();
        if (treeMap != null && treeMap.size() > 0) {
            String text = "";
            for (String key : treeMap.keySet()) {
                ShoppingTimeDTO dto = treeMap.get(key);
                List<ShoppingDeliveryDTO> list = dto.getCcList();
                // getCcList() is read without a null check, so each entry must carry a list.
                if (list.size() > 0) {
                    text += dto.getDesc() + "：\n";
                    for (int i = 0; i < list.size(); i++) {
                        ShoppingDeliveryDTO deliveryDTO = list.get(i);
                        text += deliveryDTO.getOrder() + "订 " + deliveryDTO.getDelivery() + "到\n";
                    }
                }
            }
            // Trims the final newline. If every entry's list was empty, text stays empty and the
            // view is cleared.
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            orderTimeText.setText(text);
        }
    }

    private PromotionComparator promotionComparator = new PromotionComparator();
    /**
     * Stays -1 until updateBusinessStatus first stores a value.
     */
    int remainingSeconds = -1;

    /**
     * Only the phone icon is handled. trim applies to the whole string only, so "123, 456" gives
     * "123" and " 456". The dialog opens whenever the string is non-empty, even if splitting
     * leaves no entries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shop_phone:
                if (shop != null) {
                    String front_phone = shop.getFront_phone();
                    if (!TextUtils.isEmpty(front_phone)) {
                        front_phone = front_phone.replaceAll("，", ",");
                        String[] telArr = front_phone.trim().split(",");
                        PhoneListDialog dialog = new PhoneListDialog(getActivity());
                        dialog.showPhoneNumbers(telArr);
                        dialog.show();
                    }
                }
                break;
        }
    }
}
