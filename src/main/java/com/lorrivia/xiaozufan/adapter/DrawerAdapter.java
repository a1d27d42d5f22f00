/*
 * Feeds a navigation drawer. Position 0 is a header with avatar, name, level and money figures,
 * and positions 1 onward are menu rows built from the titles and icons arrays. Each clickable view
 * carries an Integer under tag key R.layout.header_drawer: menu rows store their position and
 * header views a code from 1 to 4, which DrawerItemClickListener and DrawerHeaderClickListener
 * read to choose a target. The header shows login/register when UserSession reports user id 0, and
 * otherwise reads the userInfo set by setUserInfo. The name's maximum width is measured on a
 * signed-in bind, and a delayed DrawerRefreshTask rebinds everything so the limit is applied.
 */
package com.lorrivia.xiaozufan.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.UserSession;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Menu codes equal row positions, since row i shows titles[i - 1].
     */
    static final int ITEM_HOME = 1;
    static final int ITEM_MY_ORDER = 2;
    static final int ITEM_FEEDBACK = 3;
    static final int ITEM_MORE = 4;

    /**
     * titles and icons are indexed in parallel by position minus one, so icons must be at least as
     * long as titles.
     */
    private String[] titles;
    private int[] icons;

    private int headerIcon;

    /**
     * A value of 0 means not yet measured; bindHeaderInfo fills it from the header's widths.
     */
    private int maxNameWidth = 0;

    /**
     * Bound to the looper of the thread that builds the adapter, so the delayed refresh runs on
     * that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Codes stored on header views. The header listener's switch handles 1 to 4; the last two are
     * written as literals in bindHolder.
     */
    static final int TAG_USER_INFO = 1;
    static final int TAG_BALANCE = 2;

    /**
     * Package-visible so DrawerItemClickListener can close the drawer.
     */
    final DrawerLayout drawerLayout;

    /**
     * Read by bindHeaderInfo and by DrawerHeaderClickListener; it stays null until setUserInfo is
     * called.
     */
    UserInfoDTO userInfo;

    /**
     * One shared listener serves each row kind; the view's tag, not the listener, identifies which
     * row was clicked.
     */
    private View.OnClickListener itemClickListener = new DrawerItemClickListener(this);
    private View.OnClickListener headerClickListener = new DrawerHeaderClickListener(this);

    public static class DrawerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView notReadCountText;
        ImageView iconView;

        ImageView headerIconView;

        View userNameLevelLayout;
        TextView nameText;
        ImageView userLevelIcon;

        View moneyInfoLayout;
        TextView balanceText;
        TextView jifenText;
        TextView fanpiaoText;

        View loginRegisterLayout;
        TextView loginText;
        TextView registerText;

        View loginLayout;
        View balanceLayout;
        View jifenLayout;
        View fanpiaoLayout;

        View fanpiaoAttentionView;

        int viewType;

        /**
         * Only the views for the given type are looked up and the other group stays null, so
         * bindHolder branches on the stored viewType.
         */
        public DrawerViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == VIEW_TYPE_ITEM) {
                titleText = (TextView)view.findViewById(R.id.tv_text);
                notReadCountText = (TextView)view.findViewById(R.id.tv_not_read_count);
                iconView = (ImageView)view.findViewById(R.id.iv_icon);
            } else if (viewType == VIEW_TYPE_HEADER) {
                loginText = (TextView)view.findViewById(R.id.tv_login);
                loginRegisterLayout = view.findViewById(R.id.ll_login_register);
                registerText = (TextView)view.findViewById(R.id.tv_register);

                headerIconView = (ImageView)view.findViewById(R.id.circleView);

                userNameLevelLayout = view.findViewById(R.id.ll_user_name_level);
                nameText = (TextView)view.findViewById(R.id.tv_name);
                userLevelIcon = (ImageView)view.findViewById(R.id.iv_user_level);

                moneyInfoLayout = view.findViewById(R.id.ll_money_info);
                balanceText = (TextView)view.findViewById(R.id.tv_balance);
                jifenText = (TextView)view.findViewById(R.id.tv_jifen);
                fanpiaoText = (TextView)view.findViewById(R.id.tv_fanpiao);

                loginLayout = view.findViewById(R.id.ll_login);
                balanceLayout = view.findViewById(R.id.ll_balance);
                jifenLayout = view.findViewById(R.id.ll_jifen);
                fanpiaoLayout = view.findViewById(R.id.ll_fanpiao);

                fanpiaoAttentionView = view.findViewById(R.id.v_fanpiao_attention);
            }
        }
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public DrawerAdapter(DrawerLayout drawerLayout, String[] titles, int[] icons, int headerIcon) {
        this.titles = titles;
        this.icons = icons;
        this.headerIcon = headerIcon;
        this.drawerLayout = drawerLayout;
    }

    /**
     * Package-visible so DrawerItemClickListener can pass it to the feedback screen.
     */
    int notReadCount = 0;

    public void setNotReadCount(int notReadCount) {
        // Negative counts are clamped, e.g. -2 is stored as 0. This does not notify the adapter;
        // the badge changes on the next bind.
        this.notReadCount = notReadCount < 0 ? 0 : notReadCount;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setUserInfo(UserInfoDTO userInfo) {
        this.userInfo = userInfo;
    }

    public DrawerViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        DrawerViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_row, viewGroup, false);
            viewHolder = new DrawerViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_HEADER){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.header_drawer, viewGroup, false);
            viewHolder = new DrawerViewHolder(v, viewType);
        }
        return viewHolder;
    }

    public void bindHolder(DrawerViewHolder viewHolder, int i) {
        if (viewHolder.viewType == VIEW_TYPE_ITEM) {
            // Row position i maps to array index i - 1 because position 0 is the header, so
            // position 1 shows titles[0].
            viewHolder.titleText.setText(titles[i - 1]);
            viewHolder.iconView.setImageResource(icons[i - 1]);
            // DrawerItemClickListener switches on this stored position, e.g. 2 opens the order
            // screen.
            viewHolder.itemView.setTag(R.layout.header_drawer, i);
            viewHolder.itemView.setOnClickListener(itemClickListener);
            // The badge shows only on the feedback row and only while notReadCount is above 0; its
            // text is set empty, so no count number is shown.
            if (notReadCount > 0 && i == ITEM_FEEDBACK) {
                viewHolder.notReadCountText.setText("");
                viewHolder.notReadCountText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notReadCountText.setVisibility(View.GONE);
            }
        } else if (viewHolder.viewType == VIEW_TYPE_HEADER){
            viewHolder.headerIconView.setImageResource(headerIcon);


            // 点击用户头像跳转到个人信息
            viewHolder.itemView.setTag(R.layout.header_drawer, TAG_USER_INFO);
            viewHolder.itemView.setOnClickListener(headerClickListener);

            // 点击余额跳转到余额页面
            viewHolder.balanceLayout.setTag(R.layout.header_drawer, TAG_BALANCE);
            viewHolder.balanceLayout.setOnClickListener(headerClickListener);

            // 点击积分跳转到积分页面
            viewHolder.jifenLayout.setTag(R.layout.header_drawer, 3);
            viewHolder.jifenLayout.setOnClickListener(headerClickListener);

            // 点击凡票跳转到我的凡票界面
            viewHolder.fanpiaoLayout.setTag(R.layout.header_drawer, 4);
            viewHolder.fanpiaoLayout.setOnClickListener(headerClickListener);

            // Guest and signed-in parts are toggled on every bind, because the session can change
            // between binds.
            bindHeaderInfo(viewHolder);
        }
    }

    private void bindHeaderInfo(DrawerViewHolder viewHolder) {
        long uid = UserSession.getInstance().getUserId();
        // A user id of 0 means no one is signed in.
        if (uid == 0) {
            //游客登陆 显示登陆/注册
            viewHolder.loginRegisterLayout.setVisibility(View.VISIBLE);
            viewHolder.moneyInfoLayout.setVisibility(View.GONE);
            viewHolder.userNameLevelLayout.setVisibility(View.GONE);

        } else {
            viewHolder.moneyInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.userNameLevelLayout.setVisibility(View.VISIBLE);
            viewHolder.loginRegisterLayout.setVisibility(View.GONE);

            // Precondition: when a user id is set, setUserInfo must already have been called,
            // because userInfo is read here without a null check. A null name is shown as empty
            // text.
            String tname = userInfo.getTname();
            if (tname == null) {
                tname = "";
            }

            viewHolder.nameText.setText(tname);

            double bao = userInfo.getBao();
            double jifen = userInfo.getJifen();
            int fanPiao = userInfo.getFanPiao();
            int unreadNum = userInfo.getUnread_coupon_num();
            String level = userInfo.getUser_level();
            viewHolder.balanceText.setText(FormatUtils.formatPrice(bao));
            viewHolder.jifenText.setText(FormatUtils.formatPrice(jifen));
            // Appending "" produces a string, since setText(int) would look up a resource id.
            viewHolder.fanpiaoText.setText(fanPiao + "");
            if (unreadNum > 0) {
                viewHolder.fanpiaoAttentionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.fanpiaoAttentionView.setVisibility(View.GONE);
            }
            viewHolder.userLevelIcon.setBackgroundResource(FormatUtils.getLevelIcon(level));

            // Before the header has been laid out these widths are 0. For example, a 300 px layout
            // with a 40 px icon leaves 260 px for the name.
            int nameLayoutWidth = viewHolder.userNameLevelLayout.getWidth();
            int iconWidth = viewHolder.userLevelIcon.getWidth();
            // While maxNameWidth is still 0, each bind measures again and posts a refresh 200 ms
            // later so the rows are rebound with the new limit. Once the value is nonzero it is
            // kept for the adapter's lifetime.
            if (maxNameWidth == 0) {
                maxNameWidth = nameLayoutWidth - iconWidth;
                handler.postDelayed(new DrawerRefreshTask(this), 200);
            }
            viewHolder.nameText.setMaxWidth(maxNameWidth);
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per title.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }
}
