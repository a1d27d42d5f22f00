/*
 * Renders a list of fanpiao tickets, optionally followed by one load-more footer row. Each ticket
 * row gets a type label and background, a status badge, a usage condition, a validity period, a
 * price and text colours, all derived from the ticket's status and coupon type. Only available or
 * not-yet-usable tickets are clickable, and their taps reach FanpiaoClickCallback through
 * FanpiaoItemClickListener. The loadingMore flag adds one position after the tickets, so
 * getItemCount, getItemViewType and the show and hide methods must agree on it. The condition and
 * date helpers are static and are reused by SelectableFanpiaoAdapter.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.AppContext;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.FanpiaoDesc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 饭票列表Adapter
 */
public class FanpiaoListAdapter extends RecyclerView.Adapter<FanpiaoListAdapter.FanpiaoListViewHolder> {

    /**
     * Row kinds: ticket rows sit at positions below fanpiaos.size(), and the footer sits at that
     * index.
     */
    private static final int VIEW_TYPE_LOAD_MORE = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * Codes returned by getAltCondition. describeCondition maps each one to a sentence, and any
     * other code yields an empty string.
     */
    private static final int ALT_SHOP_MIN_SPEND = 11;
    private static final int ALT_SHOP_NO_LIMIT = 12;
    private static final int ALT_ORDER_MIN_SPEND = 21;
    private static final int ALT_ORDER_NO_LIMIT = 22;

    /**
     * Timestamps are parsed with the yyyy-MM-dd HH:mm:ss pattern and shown as only their
     * yyyy.MM.dd day.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private List<FanpiaoDTO> fanpiaos = new ArrayList<>();
    /**
     * Package-private so FanpiaoItemClickListener can read it; while it is null, taps on tickets
     * do nothing.
     */
    FanpiaoClickCallback clickListener = null;
    /**
     * A single listener shared by all rows; it finds the ticket through the view tag rather than a
     * captured position.
     */
    private View.OnClickListener itemClickListener = new FanpiaoItemClickListener(this);
    /**
     * While true, one extra footer position follows the tickets.
     */
    private boolean loadingMore = false;

    public void setClickListener(FanpiaoClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    public List<FanpiaoDTO> getFanpiaos() {
        return fanpiaos;
    }

    @Override
    public FanpiaoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FanpiaoListViewHolder holder;
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_load_more, parent, false);
            holder = new FanpiaoListViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fragment_fanpiao, parent, false);
            holder = new FanpiaoListViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(FanpiaoListViewHolder holder, int position) {
        // The footer position fails this check and is left unbound, because its holder has only
        // loadMoreView.
        if (position < fanpiaos.size()) {
            FanpiaoDTO fanpiao = fanpiaos.get(position);
            int status = fanpiao.getStatus();
            // only status 1 and 4 react to clicks
            if (status == FanpiaoDTO.STATUS_AVAILABLE || status == FanpiaoDTO.STATUS_NOT_REACHED_USED_TIME) {
                // A clickable row carries its ticket as a tag so the shared listener can find it;
                // other rows are made unclickable so taps on them are ignored.
                holder.itemView.setClickable(true);
                holder.itemView.setTag(R.layout.item_fragment_fanpiao, fanpiao);
                holder.itemView.setOnClickListener(itemClickListener);
            } else {
                holder.itemView.setClickable(false);
            }
            bindStatus(holder, fanpiao);
            holder.conditionText.setText(describeCondition(fanpiao));
            // The validity period is shown as start day and end day joined by a dash; a time that
            // cannot be parsed shows the current day (see parseTime).
            holder.timeText.setText(formatTime(fanpiao.getFromTime())
                    + "-"
                    + formatTime(fanpiao.getToTime()));
            holder.priceText.setText(FormatUtils.formatPrice(fanpiao.getPrice()));
            // An optional description shows its name in brackets with a "型" suffix. Without one
            // the text is cleared, so a recycled row keeps no old text.
            FanpiaoDesc desc = fanpiao.getDesc();
            if (desc != null) {
                holder.altTypeText.setText("(" + FormatUtils.emptyIfNull(desc.getName()) + "型)");
            } else {
                holder.altTypeText.setText("");
            }
            bindTextColors(holder, fanpiao);
        }
    }

    /**
     * Available and not-yet-usable tickets get the normal text colour, with the type label in its
     * own colour. Every other status greys all six views with the disabled colour. Colours are
     * read through the app-wide context.
     */
    private void bindTextColors(FanpiaoListViewHolder holder, FanpiaoDTO fanpiao) {
        Resources resources = AppContext.getInstance().getContext().getResources();
        int status = fanpiao.getStatus();
        if (status == FanpiaoDTO.STATUS_AVAILABLE
                || status == FanpiaoDTO.STATUS_NOT_REACHED_USED_TIME) {
            holder.moneyMark.setTextColor(resources.getColor(R.color.color_text));
            holder.priceText.setTextColor(resources.getColor(R.color.color_text));
            holder.conditionText.setTextColor(resources.getColor(R.color.color_text));
            holder.timeText.setTextColor(resources.getColor(R.color.color_text));
            holder.altTypeText.setTextColor(resources.getColor(R.color.color_text));
            holder.typeText.setTextColor(resources.getColor(R.color.color_fanpiao_alt_type));
        } else {
            holder.moneyMark.setTextColor(resources.getColor(R.color.color_fanpiao_disable));
            holder.priceText.setTextColor(resources.getColor(R.color.color_fanpiao_disable));
            holder.conditionText.setTextColor(resources.getColor(R.color.color_fanpiao_disable));
            holder.timeText.setTextColor(resources.getColor(R.color.color_fanpiao_disable));
            holder.altTypeText.setTextColor(resources.getColor(R.color.color_fanpiao_disable));
            holder.typeText.setTextColor(resources.getColor(R.color.color_fanpiao_disable));
        }
    }

    /**
     * The type background comes from the coupon type but is replaced by the disabled background
     * for any status other than available or not-yet-usable. The badge is hidden only for
     * available tickets. Expired, used and not-yet-usable tickets each get their own label image;
     * any other status shows the badge with resource 0, so no image appears.
     */
    private void bindStatus(FanpiaoListViewHolder holder, FanpiaoDTO fanpiao) {
        // If the coupon type matches neither case and the status is usable, 0 stays as the
        // background, which clears it.
        int typeBg = 0;
        int statusIcon = 0;
        int type = fanpiao.getCouponType();
        holder.typeText.setText(couponTypeLabel(type));
        switch (type) {
            case FanpiaoDTO.TYPE_XZF:
                typeBg = R.drawable.bg_fanpiao_xiaozhu;
                break;
            case FanpiaoDTO.TYPE_SHOP:
                typeBg = R.drawable.bg_fanpiao_shop;
                break;
        }
        int status = fanpiao.getStatus();
        if (status != FanpiaoDTO.STATUS_AVAILABLE) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        if (status != FanpiaoDTO.STATUS_AVAILABLE && status != FanpiaoDTO.STATUS_NOT_REACHED_USED_TIME) {
            typeBg = R.drawable.bg_fanpiao_disable;
        }
        if (status == FanpiaoDTO.STATUS_EXPIRED) {
            statusIcon = R.drawable.ic_label_expired;
        } else if (status == FanpiaoDTO.STATUS_USED) {
            statusIcon = R.drawable.ic_label_used;
        } else if (status == FanpiaoDTO.STATUS_NOT_REACHED_USED_TIME) {
            statusIcon = R.drawable.ic_label_not_reached_used_time;
        }
        holder.typeContainer.setBackgroundResource(typeBg);
        holder.statusIcon.setImageResource(statusIcon);
    }

    /**
     * Unknown coupon types get an empty label.
     */
    private String couponTypeLabel(int type) {
        String label = "";
        switch (type) {
            case FanpiaoDTO.TYPE_XZF:
                label = "通用饭票";
                break;
            case FanpiaoDTO.TYPE_SHOP:
                label = "店铺饭票";
                break;
        }
        return label;
    }

    /**
     * Builds the usage-condition sentence. Codes 11 and 21 include the formatted limit price, and
     * 11 and 12 name the shop. Example: code 21 with a limit price formatted as "30" gives
     * "单笔订单消费满30元可用". An unknown code returns an empty string.
     */
    public static String describeCondition(FanpiaoDTO fanpiao) {
        int conditionType = fanpiao.getAltCondition();
        String price = FormatUtils.formatPrice(fanpiao.getLimitPrice());
        String condition = "";
        switch (conditionType) {
            case ALT_SHOP_MIN_SPEND:
                condition = "在" + fanpiao.getShopName() + "消费满" + price + "元可用";
                break;
            case ALT_SHOP_NO_LIMIT:
                condition = "在" + fanpiao.getShopName() + "无限制使用";

                break;
            case ALT_ORDER_MIN_SPEND:
                condition = "单笔订单消费满" + price + "元可用";
                break;
            case ALT_ORDER_NO_LIMIT:
                condition = "单笔订单随意使用";
                break;
        }
        condition += "";
        return condition;
    }

    public static String formatTime(String timestamp) {
        return DATE_FORMAT.format(parseTime(timestamp));
    }

    /**
     * On a parse failure the stack trace is printed and the current time is used, so a malformed
     * timestamp shows as the current day instead of throwing.
     */
    private static Date parseTime(String time) {
        Date date;
        try {
            date = DATE_TIME_FORMAT.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    @Override
    public int getItemCount() {
        // Example: with 20 tickets and loadingMore true there are 21 positions, and index 20 is
        // the footer.
        return loadingMore ? fanpiaos.size() + 1 : fanpiaos.size();
    }

    /**
     * The flag is set first so getItemCount already counts the footer; getItemCount()-1 is then
     * the footer's index, for example 20 with 20 tickets.
     */
    public void showLoadMore() {
        loadingMore = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        if (loadingMore) {   // callers hide it after every load, shown or not
            loadingMore = false;
            // The flag is cleared first, so getItemCount() now equals fanpiaos.size(), which is
            // exactly the footer's old index.
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the ticket count is the footer.
        return position < fanpiaos.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOAD_MORE;
    }

    /**
     * Receives the tapped ticket's description as is; it can be null, since getDesc is passed on
     * unchecked.
     */
    public interface FanpiaoClickCallback {
        void click(FanpiaoDesc desc);
    }

    /**
     * Holds the views for either row kind. Ticket rows fill the ticket fields, while footer rows
     * set only loadMoreView and leave the ticket fields null.
     */
    public static class FanpiaoListViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        View typeContainer;
        TextView priceText;
        TextView conditionText;
        TextView timeText;
        TextView altTypeText;
        TextView moneyMark;
        ImageView statusIcon;
        View loadMoreView;

        public FanpiaoListViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_ITEM) {
                typeText = (TextView) itemView.findViewById(R.id.tv_fanpiao_type);
                typeContainer = itemView.findViewById(R.id.rl_fanpiao_type);
                priceText = (TextView) itemView.findViewById(R.id.tv_fanpiao_price);
                conditionText = (TextView) itemView.findViewById(R.id.tv_fanpiao_condition);
                timeText = (TextView) itemView.findViewById(R.id.tv_available_time);
                altTypeText = (TextView) itemView.findViewById(R.id.tv_fanpiao_alt_type);
                moneyMark = (TextView) itemView.findViewById(R.id.tv_money_mark);
                statusIcon = (ImageView) itemView.findViewById(R.id.iv_label_status);
            } else {
                loadMoreView = itemView;
            }
        }
    }
}
