/*
 * Builds the order detail card. setUserInfo fills fixed text fields, setBeizhu shows or hides the
 * remark row, setShopPhone shows a call icon handled by ShopPhoneClickListener, and setFoodAndAct
 * appends rows into detailsLayout in a fixed order: food lines, an optional points-exchange prize,
 * promotions sorted by PromotionComparator, then price summary rows. setFoodAndAct only adds rows,
 * so each call appends to whatever detailsLayout already holds.
 */
package com.lorrivia.xiaozufan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.PromotionComparator;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.OrderExtendDTO;
import com.lorrivia.xiaozufan.model.PromotionDTO;

import java.util.Collections;
import java.util.List;

public class OrderInfoView extends LinearLayout {
    private TextView orderCode;
    private TextView userName;
    private TextView phone;
    private TextView orderTime;
    private TextView deliveryTime;
    private TextView payFrom;
    private TextView address;
    private LinearLayout remarkLayout;
    private TextView remark;
    private LinearLayout detailsLayout;
    private TextView shopName;
    private ImageView shopPhoneIcon;

    /**
     * One comparator instance is reused for every sort.
     */
    private PromotionComparator promotionComparator = new PromotionComparator();

    public OrderInfoView(Context context) {
        super(context);
        initView(context);
    }

    public OrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OrderInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated into this view, so all lookups below search this view's own tree.
        LayoutInflater.from(context).inflate(R.layout.item_order_info, this);
        orderCode = (TextView) this.findViewById(R.id.tv_order_code);
        userName = (TextView) this.findViewById(R.id.tv_name);
        phone = (TextView) this.findViewById(R.id.tv_phone);
        orderTime = (TextView) this.findViewById(R.id.tv_order_time);
        deliveryTime = (TextView) this.findViewById(R.id.tv_delivery_time);
        payFrom = (TextView) this.findViewById(R.id.tv_pay_from);
        address = (TextView) this.findViewById(R.id.tv_address);

        remarkLayout = (LinearLayout) this.findViewById(R.id.ll_beizhu);
        remark = (TextView) this.findViewById(R.id.tv_beizhu);

        detailsLayout = (LinearLayout) this.findViewById(R.id.ll_order_details);
        shopName = (TextView) this.findViewById(R.id.tv_shop_name);

        shopPhoneIcon = (ImageView) this.findViewById(R.id.iv_shop_phone);
    }

    public void setUserInfo(String orderCodeStr, String userNameStr, String phoneStr, String orderTimeStr,
            String deliveryTimeStr, String payFromStr, String addressStr) {
        orderCode.setText(FormatUtils.emptyIfNull(orderCodeStr));
        userName.setText(FormatUtils.emptyIfNull(userNameStr));
        phone.setText(FormatUtils.emptyIfNull(phoneStr));
        orderTime.setText(FormatUtils.emptyIfNull(orderTimeStr));
        deliveryTime.setText(FormatUtils.emptyIfNull(deliveryTimeStr));
        payFrom.setText(FormatUtils.emptyIfNull(payFromStr));
        address.setText(FormatUtils.emptyIfNull(addressStr));
    }

    public void setShopName(String shopNameStr) {
        shopName.setText(FormatUtils.emptyIfNull(shopNameStr));
    }

    public void setBeizhu(String remarkStr) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the whole remark row.
        if (TextUtils.isEmpty(remarkStr)) {
            remarkLayout.setVisibility(GONE);
        } else {
            remarkLayout.setVisibility(VISIBLE);
            remark.setText(remarkStr);
        }
    }

    /**
     * Amounts discount, jifen, residue and dpayPrice each get a summary row only when above zero;
     * onlinePay chooses the label of the last row.
     */
    public void setFoodAndAct(List<FoodDetailDTO> foodDetails, List<PromotionDTO> promotions, OrderExtendDTO extendDTO,
            double totalPrice,
            double discount, double jifen, double residue, double dpayPrice, int onlinePay) {
        // A null food list returns before anything is added, so no promotion or summary rows
        // appear either.
        if (foodDetails == null || foodDetails.size() < 0) {
            return;
        }

        for (FoodDetailDTO foodDetailDTO : foodDetails) {
            OrderDetailView view = new OrderDetailView(getContext());

            view.setData(foodDetailDTO.getFname()
                    , foodDetailDTO.getFoodOrderCount(), foodDetailDTO.getPrice());

            detailsLayout.addView(view);
        }

        // The prize row appears only when the extension and its exchange entry exist and its text
        // is not empty.
        if (extendDTO != null && extendDTO.getJifen_exchange() != null) {
            String jifenGift = extendDTO.getJifen_exchange().getText();
            if (!TextUtils.isEmpty(jifenGift)) {
                // Every comma becomes a line break, for example "A,B" becomes "A" and "B" on two
                // lines.
                jifenGift = jifenGift.replaceAll(",", "\n");
                JifenPrizeView jifenPrizeView = new JifenPrizeView(getContext());
                jifenPrizeView.setData(jifenGift);
                detailsLayout.addView(jifenPrizeView);
            }
        }

        if (promotions != null && promotions.size() > 0) {
            // Collections.sort reorders the caller's list in place.
            Collections.sort(promotions, promotionComparator);
            for (PromotionDTO merchantActivityDTO : promotions) {
                OrderActView activityItem = new OrderActView(getContext());

                String promotionType = merchantActivityDTO.getPromotionType();

                // The money icon is the default for "save_money" and any type not matched below.
                int drawableId = R.drawable.ic_discount_money;

                if ("send_food".equals(promotionType)) {
                    drawableId = R.drawable.ic_give_gift;
                } else if ("send_coupon".equals(promotionType)) {
                    drawableId = R.drawable.ic_give_fanpiao;
                }

                // Saved amount is the per-unit discount times the count, then rounded; for example
                // 2.5 off times 3 gives 7.5, shown after "-￥".
                double detailSave = merchantActivityDTO.getPromotionOff() * merchantActivityDTO.getCount();
                detailSave = FormatUtils.round(detailSave);
                String priceDes = "-￥" + FormatUtils.formatPrice(detailSave);
                activityItem.setActView(merchantActivityDTO.getPromotionContent(), promotionType, drawableId, priceDes);

                detailsLayout.addView(activityItem);
            }
        }

        // Left indent for each summary row's divider.
        int leftMargin = FormatUtils.dpToPx(12.0F);

        // 商品总价
        OrderSumView orderSumView = new OrderSumView(getContext());
        // The goods total row is always added.
        orderSumView.setData(totalPrice);
        orderSumView.setMarginLeft(leftMargin);
        detailsLayout.addView(orderSumView);

        // 优惠券
        if (discount > 0) {
            orderSumView = new OrderSumView(getContext());
            // Negated so OrderSumView picks the "-￥" prefix; a discount of 5 is shown as "-￥"
            // followed by 5.
            orderSumView.setData(0 - discount, "饭票优惠");
            orderSumView.setMarginLeft(leftMargin);
            detailsLayout.addView(orderSumView);
        }

        if (jifen > 0) {
            orderSumView = new OrderSumView(getContext());
            // Points, balance and remaining payment are passed as positive values, so they show
            // with a plain "￥".
            orderSumView.setData(jifen, "积分抵现");
            orderSumView.setMarginLeft(leftMargin);
            detailsLayout.addView(orderSumView);
        }

        if (residue > 0) {
            orderSumView = new OrderSumView(getContext());
            orderSumView.setData(residue, "余额支付");
            orderSumView.setMarginLeft(leftMargin);
            detailsLayout.addView(orderSumView);
        }

        if (dpayPrice > 0) {
            orderSumView = new OrderSumView(getContext());
            // 0 selects the cash-on-delivery label; any other value selects online payment.
            String payway = onlinePay == 0 ? "餐到付款" : "在线支付";
            orderSumView.setData(dpayPrice, payway);
            orderSumView.setMarginLeft(leftMargin);
            detailsLayout.addView(orderSumView);
        }
        // The last row added, which is the total row when no optional row was added, gets a
        // divider with no left indent.
        orderSumView.setMarginLeft(0);

    }

    /**
     * 设置商家电话
     *
     * @param shopPhone
     */
    public void setShopPhone(final String shopPhone) {
        // Null and empty numbers both hide the icon.
        if (!TextUtils.isEmpty(shopPhone)) {
            shopPhoneIcon.setVisibility(VISIBLE);
            shopPhoneIcon.setOnClickListener(new ShopPhoneClickListener(this, shopPhone));
        } else {
            shopPhoneIcon.setVisibility(GONE);
        }
    }
}
