/*
 * Shows cart lines grouped by shop window (bid), with a shop name header only on the first line of
 * each run of the same bid. The decrease button goes to CartChangeListener.changeOrderCount with
 * -1, and the increase and confirm buttons get their own listeners. addOrUpdateOrder keeps lines
 * of one bid next to each other, and the total methods add up quantities and prices over all
 * lines.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.OrderContentDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderCartAdapter extends RecyclerView.Adapter {
    private List<OrderContentDTO> orders = new ArrayList<>();
    /**
     * Can be null; RemoveFoodClickListener checks it before calling.
     */
    CartChangeListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((CartViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public List<OrderContentDTO> getOrders() {
        return orders;
    }

    public void setListener(CartChangeListener listener) {
        this.listener = listener;
    }

    public CartViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shopping_cart, viewGroup, false);
        return new CartViewHolder(view);
    }

    public void bindHolder(CartViewHolder holder, int position) {
        OrderContentDTO order = orders.get(position);
        // New listeners are built on each bind, so they always hold the order now at this
        // position.
        holder.decreaseButton.setOnClickListener(new RemoveFoodClickListener(this, order));
        holder.increaseButton.setOnClickListener(new OrderAddClickListener(this, order));
        holder.confirmView.setOnClickListener(new HunsuPeiConfirmClickListener(this));

        holder.quantityView.setText(order.getQuantity() + "");
        holder.priceView.setText("￥" + FormatUtils.formatPrice(order.getSumprice()));

        String foodName = FormatUtils.emptyIfNull(order.getFood_id1_name());

        // A set meal with a main-dish name reads as main+food1+food2+food3, skipping empty parts;
        // for example "Rice", "A", "B" and "" give "Rice+A+B". Without that name but with a
        // main-dish object, it uses that object's name followed by each side dish's name.
        // Otherwise only food1's name is shown.
        String zsName = order.getZhushi_name();
        if (!TextUtils.isEmpty(zsName)) {
            String name2 = order.getFood_id2_name();
            String name3 = order.getFood_id3_name();
            if (!TextUtils.isEmpty(name2)) foodName = foodName + "+" + name2;
            if (!TextUtils.isEmpty(name3)) foodName = foodName + "+" + name3;
            foodName = zsName + "+" + foodName;
        } else if (order.getZhushiDTO() != null) {
            foodName = FormatUtils.emptyIfNull(order.getZhushiDTO().getFname());
            List<FoodDetailDTO> peiFoods = order.getHunsuPeiFoods();
            if (peiFoods != null) {
                for (FoodDetailDTO food : peiFoods) {
                    String name = food.getFname();
                    if (!TextUtils.isEmpty(name)) foodName = foodName + "+" + name;
                }
            }
        }

        holder.nameView.setText(foodName);

        // 2: 需要确认
        if (order.getConfirmStatus() == OrderContentDTO.NOT_CONFIRM) {
            // An unconfirmed line shows only the confirm view, so its quantity cannot change until
            // it is confirmed.
            holder.confirmView.setVisibility(View.VISIBLE);
            holder.decreaseButton.setVisibility(View.GONE);
            holder.quantityView.setVisibility(View.GONE);
            holder.increaseButton.setVisibility(View.GONE);
        } else {
            holder.confirmView.setVisibility(View.GONE);
            holder.decreaseButton.setVisibility(View.VISIBLE);
            holder.quantityView.setVisibility(View.VISIBLE);
            holder.increaseButton.setVisibility(View.VISIBLE);
        }

        String shopName = FormatUtils.emptyIfNull(order.getaShopName());
        // Reset to visible first, because a recycled holder may still carry the hidden state from
        // another row.
        holder.shopNameView.setVisibility(View.VISIBLE);
        holder.separatorView.setVisibility(View.VISIBLE);

        if (position == 0) {
            if (TextUtils.isEmpty(shopName)) {
                holder.shopNameView.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.shopNameView.setText(shopName);
            }
        } else {
            OrderContentDTO preOrder = orders.get(position - 1);
            // The header is hidden when this line has the same bid as the previous one and the
            // previous one already shows a name. For example, bids [5,5,7] give headers at
            // positions 0 and 2.
            if (order.getBid() == preOrder.getBid() && !TextUtils.isEmpty(preOrder.getaShopName())) {
                holder.shopNameView.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.shopNameView.setText(shopName);
            }
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void addOrUpdateOrder(OrderContentDTO order) {
        if (order == null) return;

        // Relies on OrderContentDTO.equals; a match is replaced in place and keeps its position.
        int index = orders.indexOf(order);
        if (index >= 0) {
            orders.set(index, order);
        } else {
            // 没有此菜则加入, 将其插入到同一个窗口的最前面
            int size = orders.size();
            if (size > 0) {
                int pos = -1;
                // A new line goes just before the first line with the same bid. For example, bids
                // [3,3,8] plus a new 8 give [3,3,8new,8], while a bid not yet present goes to the
                // front.
                for (int i = 0; i < size; i++) {
                    OrderContentDTO dto = orders.get(i);
                    if (dto.getBid() == order.getBid()) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    orders.add(pos, order);
                } else {
                    // 整个list中暂时还没有该窗口的数据, 则添加到最前面
                    orders.add(0, order);
                }
            } else {
                orders.add(0, order);
            }
        }
        notifyDataSetChanged();
    }

    public void removeOrder(OrderContentDTO order) {
        if (order == null) return;

        // Removes only the first line equal to the order.
        orders.remove(order);
        notifyDataSetChanged();
    }

    public int getTotalQuantity() {
        int total = 0;
        for (OrderContentDTO orderContentDTO : orders) {
            total += orderContentDTO.getQuantity();
        }
        return total;
    }

    public double getTotalPrice() {
        // Sums in double, so totals can carry binary rounding from adding many prices.
        double total = 0;
        for (OrderContentDTO orderContentDTO : orders) {
            total += orderContentDTO.getSumprice();
        }
        return total;
    }


    public static class CartViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView increaseButton;
        ImageView decreaseButton;
        TextView priceView;
        TextView shopNameView;
        TextView quantityView;
        View confirmView;
        View separatorView;

        public CartViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_food_name);
            increaseButton = (ImageView) view.findViewById(R.id.iv_increase);
            decreaseButton = (ImageView) view.findViewById(R.id.iv_decrease);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            quantityView = (TextView) view.findViewById(R.id.tv_food_num);
            confirmView = view.findViewById(R.id.tv_item_confirm);
            shopNameView = (TextView) view.findViewById(R.id.tv_shop_name);
            separatorView = view.findViewById(R.id.v_separate_1);
        }
    }

    /**
     * Implemented by the screen that owns the cart; delta is -1 from the decrease button.
     */
    public interface CartChangeListener {
        void changeOrderCount(int delta, OrderContentDTO order);

        void confirmHunsuPeiFood();
    }
}
