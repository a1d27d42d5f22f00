/*
 * Shows food comments in a RecyclerView, with an optional load-more footer row after the last
 * comment. getItemCount and getItemViewType both read loadMoreVisible, so the position after the
 * last comment maps to the footer layout. Callers fill the list from getComments and switch the
 * footer with showLoadMore or hideLoadMore. Each row shows the shop, the time, two scores, the
 * optional comment text, the liked dishes and the first reply.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.FoodCommentDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FoodCommentAdapter extends RecyclerView.Adapter<FoodCommentAdapter.FoodCommentViewHolder> {

    /**
     * View type codes: TYPE_ITEM covers positions inside comments, and TYPE_LOAD_MORE covers the
     * single footer position after them.
     */
    private static final int TYPE_LOAD_MORE = 0x0001;
    private static final int TYPE_ITEM = 0x0002;

    /**
     * formatTime uses shortFormat for the current year and fullFormat otherwise, while isoFormat
     * parses the yyyy-MM-dd HH:mm:ss input.
     */
    private static SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static SimpleDateFormat shortFormat = new SimpleDateFormat("MM/dd HH:mm");
    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private List<FoodCommentDTO> comments = new ArrayList<>();
    /**
     * When true, getItemCount adds one position for the footer.
     */
    private boolean loadMoreVisible = false;

    /**
     * 获取数据信息
     */
    public List<FoodCommentDTO> getComments() {
        // Returns the live list rather than a copy, so callers that change it must notify the
        // adapter.
        return comments;
    }

    /**
     * 创建view
     */
    @Override
    public FoodCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FoodCommentViewHolder holder;
        // Any view type other than TYPE_LOAD_MORE inflates the comment row, and only that holder
        // looks up its child views.
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
            holder = new FoodCommentViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_comment, parent, false);
            holder = new FoodCommentViewHolder(view, viewType);
        }
        return holder;
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(FoodCommentViewHolder holder, int position) {
        // The footer position lies past the end of comments and is left unbound.
        if (position < comments.size()) {
            FoodCommentDTO commentDTO = comments.get(position);
            String ctime = commentDTO.getCtime();
            String shopName = commentDTO.getShopName();
            // Both scores are floats, rendered below through FormatUtils.formatPrice with a 分
            // suffix.
            float starFood = commentDTO.getFood_feedback();
            float starService = commentDTO.getService_feedback();
            String comment = commentDTO.getFeedback_content();
            Map<String, String> foodName = commentDTO.getFood_names();
            // The creation time is shown as received; it does not pass through formatTime.
            holder.time.setText(FormatUtils.emptyIfNull(ctime));
            // 显示餐馆
            holder.shopName.setText(FormatUtils.emptyIfNull(shopName));
            // 饭菜的评分
            holder.starFood.setText(FormatUtils.formatPrice(starFood) + "分");
            // 服务的评分
            holder.starService.setText(FormatUtils.formatPrice(starService) + "分");
            // 设置评论
            if (TextUtils.isEmpty(comment)) {
                // A null or empty comment hides the text view instead of leaving a blank line.
                holder.comment.setVisibility(View.GONE);
            } else {
                holder.comment.setVisibility(View.VISIBLE);
                holder.comment.setText(comment);
            }
            // 点赞的菜
            if (foodName != null && foodName.size() > 0) {
                // Only the map's values are shown, each followed by three spaces, in the map's own
                // iteration order. For example, two dishes A and B give A, three spaces, B, three
                // spaces.
                Iterator<String> iterator = foodName.keySet().iterator();
                String foodTexts = "";
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    foodTexts += foodName.get(key) + "   ";
                }
                holder.praiseFood.setText(foodTexts);
                holder.praiseFoodLayout.setVisibility(View.VISIBLE);
            } else {
                holder.praiseFoodLayout.setVisibility(View.GONE);
            }
            // 回复
            List<FoodCommentDTO> ccList = commentDTO.getReplyList();
            // Only the first reply is shown. The separator and the reply block are shown together
            // and hidden together when there are no replies.
            if (ccList != null && ccList.size() > 0) {
                holder.separator.setVisibility(View.VISIBLE);
                holder.replyLayout.setVisibility(View.VISIBLE);
                FoodCommentDTO foodCommentDTO = ccList.get(0);
                String replyComment = foodCommentDTO.getFeedback_content();
                holder.replyText.setText(FormatUtils.emptyIfNull(replyComment));
            } else {
                holder.separator.setVisibility(View.GONE);
                holder.replyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the input, then prints MM/dd HH:mm if its year matches the current year, and
     * yyyy/MM/dd HH:mm otherwise.
     */
    public static String formatTime(String isoString) {
        Date date = parseTime(isoString);
        Date now = new Date();
        String time;
        if (now.getYear() == date.getYear()) {
            time = shortFormat.format(date);
        } else {
            time = fullFormat.format(date);
        }
        return time;
    }

    private static Date parseTime(String isoString) {
        Date date;
        try {
            // An unparsable string falls back to the current time, which formatTime then prints in
            // the short form.
            date = isoFormat.parse(isoString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    @Override
    public int getItemCount() {
        // For example, 20 comments with the footer visible give 21 positions, and the last of them
        // is the footer.
        return loadMoreVisible ? comments.size() + 1 : comments.size();
    }

    public void showLoadMore() {
        // The flag is set before notifying because the RecyclerView reads getItemCount again when
        // it handles the insert.
        loadMoreVisible = true;
        notifyItemInserted(getItemCount() - 1);
    }

    public void hideLoadMore() {
        if (loadMoreVisible) {   // callers hide it after every load, shown or not
            loadMoreVisible = false;
            notifyItemRemoved(getItemCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past comments.size() is treated as the footer.
        return position < comments.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    public static class FoodCommentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView shopName;
        TextView time;
        TextView starFood;
        TextView starService;
        View praiseFoodLayout;
        TextView praiseFood;
        TextView comment;
        View separator;
        View replyLayout;
        TextView replyText;

        public FoodCommentViewHolder(View view, int viewType) {
            super(view);
            // Footer holders store only the root view, so every other field stays null for them.
            if (viewType == TYPE_ITEM) {
                shopName = (TextView) view.findViewById(R.id.tv_shop_name);
                time = (TextView) view.findViewById(R.id.tv_time);
                starFood = (TextView) view.findViewById(R.id.tv_star_food);
                starService = (TextView) view.findViewById(R.id.tv_star_service);
                praiseFoodLayout = view.findViewById(R.id.ll_praise_food);
                praiseFood = (TextView) view.findViewById(R.id.tv_praise_food);
                comment = (TextView) view.findViewById(R.id.tv_comment);
                separator = view.findViewById(R.id.v_separate);
                replyLayout = view.findViewById(R.id.ll_reply);
                replyText = (TextView) view.findViewById(R.id.tv_reply);
            } else {
                this.rootView = view;
            }
        }
    }
}
