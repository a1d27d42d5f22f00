/*
 * Shows the user's orders as a RecyclerView list holding two kinds of element in orderList, plus
 * an optional load-more footer after them. Completed orders are FinalOrderDTO; any other element
 * is cast to UnpayOrderInfoDTO as an unpaid merged order. getItemViewType picks the row kind from
 * the element class, or from a position past the list, and onBindViewHolder fills shop, status,
 * time, quantity and price for each kind. Taps go to two shared listeners, which find the element
 * again through the position stored in the row tag. Expiry of unpaid orders uses the session's
 * time offset and is shared with those listeners through isOrderExpired.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.FinalOrderDTO;
import com.lorrivia.xiaozufan.model.OrderSumInfoDTO;
import com.lorrivia.xiaozufan.model.UnpayOrderInfoDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 展示订单列表
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    /**
     * Row view types; TYPE_ORDER and TYPE_UNPAY are also read by the click listeners in this
     * package.
     */
    private static final int TYPE_LOAD_MORE = 1;
    static final int TYPE_ORDER = 2;
    static final int TYPE_UNPAY = 3;

    /**
     * dateTimeFormat renders list times, and fullDateTimeFormat parses ctime strings in parseTime.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm");

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private static SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * A raw list mixing FinalOrderDTO and UnpayOrderInfoDTO elements, which the listeners index by
     * the tagged position.
     */
    List orderList = new ArrayList();

    /**
     * One listener of each kind is shared by all rows, and it tells rows apart only by their tags.
     */
    private View.OnClickListener payClickListener = new UnpayOrderPayClickListener(this);

    private View.OnClickListener detailClickListener = new OrderItemClickListener(this);

    private boolean showLoadMore = false;

    public List getOrderList() {
        return orderList;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the cell layout
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        View view = null;
        OrderViewHolder holder = null;

        // Every viewType other than load-more inflates the order layout, which serves both order
        // kinds.
        if (viewType == TYPE_LOAD_MORE) {
            view = inflater.inflate(R.layout.layout_load_more, parent, false);
            holder = new OrderViewHolder(view, viewType);
        } else {
            view = inflater.inflate(R.layout.item_order, parent, false);
            holder = new OrderViewHolder(view, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        int type = getItemViewType(position);

        Resources res = holder.itemView.getResources();
        if (type == TYPE_ORDER) {
            // OrderItemClickListener uses this position tag to find the element again.
            holder.itemView.setTag(R.layout.item_order, position);
            holder.itemView.setOnClickListener(detailClickListener);
            FinalOrderDTO order = (FinalOrderDTO) orderList.get(position);

            String shopName = order.getTigong();

            shopName = FormatUtils.emptyIfNull(shopName);

            holder.shopName.setText(shopName);

            holder.orderStatus.setTextColor(res.getColor(R.color.color_gray_group));
            holder.orderStatus.setText(orderStatusText(order));

            bindOrderTime(holder, order);

            holder.orderAmount.setText(order.getQuantity() + "份");

            // 订单价格
            double price = calcOrderPrice(order);

            holder.orderSumPrice.setText("合计￥" + FormatUtils.formatPrice(price));

            holder.payButton.setVisibility(View.GONE);
        } else if (type == TYPE_UNPAY) {
            holder.itemView.setTag(R.layout.item_order, position);
            // 待支付订单
            holder.itemView.setOnClickListener(detailClickListener);

            holder.orderStatus.setTextColor(res.getColor(R.color.color_gray_group));

            UnpayOrderInfoDTO unpayOrder = (UnpayOrderInfoDTO) orderList.get(position);

            int is_delete = unpayOrder.getIs_delete();

            String shopName = "";
            String orderTime = unpayOrder.getCtime();

            double price = 0.0;
            int orderAmount = 0;

            // Totals are summed over the shops in unpay_show. With no order_info or an empty list,
            // the row shows no shop name, 0 items and a price of 0.
            OrderSumInfoDTO order_info = unpayOrder.getOrder_info();

            if (order_info != null) {
                List<FinalOrderDTO> unpay_show = order_info.getUnpay_show();
                if (unpay_show != null && unpay_show.size() > 0) {
                    for (FinalOrderDTO tempOrder : unpay_show) {
                        // Shop names are joined one per line, and the trailing newline is cut
                        // below, e.g. "A\nB\n" becomes "A\nB".
                        shopName = shopName + tempOrder.getTigong() + "\n";

                        // 合并订单的总数量
                        orderAmount = orderAmount + tempOrder.getQuantity();

                        price = price + calcOrderPrice(tempOrder);
                    }
                }
            }

            if (shopName.length() > 0) {
                shopName = shopName.substring(0, shopName.length() - 1);
            }

            String statusString = null;
            // 判断是否已经过期了
            if (is_delete == 0 && isOrderExpired(unpayOrder)) {
                // Expiry is recomputed on every bind, but only into this local copy; the order
                // object itself is left unchanged here.
                is_delete = 3;
            }

            // Only pending orders show the pay button and a red status; every other is_delete
            // value reads as cancelled.
            if (is_delete == 0) {
                // 待支付 0
                statusString = "待支付";
                holder.payButton.setVisibility(View.VISIBLE);
                holder.orderStatus.setTextColor(res.getColor(R.color.red_normal));
            } else {
                statusString = "已取消";
                holder.payButton.setVisibility(View.GONE);
            }

            holder.payButton.setTag(R.layout.item_order, position);
            holder.payButton.setOnClickListener(payClickListener);

            shopName = FormatUtils.emptyIfNull(shopName);

            holder.shopName.setText(shopName);
            Date ctime = parseTime(orderTime);
            // A ctime that fails to parse is shown as the raw string instead.
            holder.orderTime.setText(ctime == null ? FormatUtils.emptyIfNull(orderTime) : formatTime(ctime.getTime()));
            holder.orderAmount.setText(orderAmount + "份");
            holder.orderSumPrice.setText("合计￥" + FormatUtils.formatPrice(price));
            holder.orderStatus.setText(statusString);
        }

        // The divider is hidden on the last order row, even when the load-more footer follows it.
        if (type != TYPE_LOAD_MORE) {
            if (position == orderList.size() - 1) {
                // 最后一项隐藏
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Amount still due: sumprice minus pay and save_money, clamped at 0. Example: 30 - (10 + 5) =
     * 15, while 30 - (25 + 10) = -5 shows 0.
     */
    private double calcOrderPrice(FinalOrderDTO order) {
        double price = order.getSumprice() - (order.getPay() + order.getSave_money());

        if (price < 0) {
            price = 0;
        }

        return price;
    }


    /**
     * Formats an epoch-millisecond time as yyyy-MM-dd HH:mm in the device's default time zone.
     */
    public static String formatTime(long datetime) {
        Date now = new Date(new Date().getTime() + UserSession.getInstance().getTimeOffset());

        Date cmpdate = new Date(datetime);

        return dateTimeFormat.format(cmpdate);
    }

    /**
     * True once more than duration minutes have passed since ctime, measured against device time
     * plus the session's time offset. Example: duration 15 gives a 900000 ms limit, so an order
     * created 16 minutes ago is expired. A ctime that cannot be parsed is never treated as
     * expired.
     */
    public static boolean isOrderExpired(UnpayOrderInfoDTO order) {
        int duration = order.getDuration();

        String orderTime = order.getCtime();

        Date cmpdate = parseTime(orderTime);

        if (cmpdate == null) {
            return false;
        }

        long differ = new Date().getTime() + UserSession.getInstance().getTimeOffset() - cmpdate.getTime();

        if (differ > duration * 60 * 1000) {
            return true;
        } else{
            return false;
        }
    }

    private void bindOrderTime(final OrderViewHolder holder, FinalOrderDTO order) {

        // do_time is in seconds, so it is scaled to milliseconds before formatting.
        long timestamp = order.getDo_time();

        holder.orderTime.setText(formatTime(timestamp * 1000));

    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss. A null input is turned into an empty string first, and any parse
     * failure yields null rather than an exception.
     */
    public static Date parseTime(String time) {
        Date cmpdate = null;

        try {
            cmpdate = fullDateTimeFormat.parse(FormatUtils.emptyIfNull(time));
        } catch (ParseException e) {

        }

        return cmpdate;
    }

    /**
     * A tui of "y" in any case wins over print. Otherwise a print count above 0 gives the
     * delivery-confirmed text, and anything else the order-placed text.
     */
    public static String orderStatusText(FinalOrderDTO order) {
        String tui = order.getTui();
        int print = order.getPrint();

        String statusText = "";
        if ("y".equalsIgnoreCase(tui)) {
            // 已取消
            statusText = "已取消";
        } else if (print > 0) {
            statusText = "确认配送";
        } else {
            statusText = "下单成功";
        }

        return statusText;
    }

    @Override
    public int getItemCount() {
        // The footer adds one position after the last order.
        return showLoadMore ? orderList.size() + 1 : orderList.size();
    }

    public void showLoadMore() {
        showLoadMore = true;
        // Once the flag is set, getItemCount() - 1 equals orderList.size(), which is the footer's
        // position.
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        if (showLoadMore) {   // callers hide it after every load, shown or not
            showLoadMore = false;

            // With the flag cleared, getItemCount() equals orderList.size(), the position the
            // footer occupied.
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // Any position past the list is the footer, and any element that is not a FinalOrderDTO is
        // treated as an unpaid order.
        if (position < orderList.size()) {
            Object order = orderList.get(position);

            if (order instanceof FinalOrderDTO) {
                type = TYPE_ORDER;
            } else {
                type = TYPE_UNPAY;
            }

        } else {
            type = TYPE_LOAD_MORE;
        }

        return type;
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView shopName;
        TextView orderStatus;
        TextView orderTime;
        TextView orderAmount;
        TextView orderSumPrice;
        TextView payButton;
        View divider;

        private View loadMoreView;

        public OrderViewHolder(View itemView, int type) {
            super(itemView);

            // Footer holders skip the view lookups, so their order fields stay null and binding
            // must never touch them for that type.
            if (type == TYPE_LOAD_MORE) {
                this.loadMoreView = itemView;
            } else {
                shopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
                orderStatus = (TextView) itemView.findViewById(R.id.tv_order_status);
                orderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
                orderAmount = (TextView) itemView.findViewById(R.id.tv_order_amount);
                orderSumPrice = (TextView) itemView.findViewById(R.id.tv_order_sum_price);
                payButton = (TextView) itemView.findViewById(R.id.tv_to_pay);
                divider = itemView.findViewById(R.id.ll_divider);
            }
        }
    }

}
