/*
 * Shows a paged list of groups for choosing one. On page 1 it shows at most PAGE_SIZE groups, plus
 * a "show more" row when more exist. Tapping that row moves to page 2, and after that every group
 * is shown. It also keeps a list of the most recently chosen groups in UserSession as
 * Base64-encoded JSON, newest first and capped at four.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.SampleGroupInfoDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter {
    static final int TYPE_SHOW_MORE = 1;
    private static final int TYPE_GROUP = 2;

    private static final int PAGE_SIZE = 10;

    /**
     * Only 1 and above 1 behave differently: page 1 is capped, and any later page shows
     * everything.
     */
    int currentPage = 1;

    UserSession prefs = UserSession.getInstance();

    List<GroupInfoDTO> groups = new ArrayList<>();

    // 数据取自switch group page, 还是取自splash page
    String fromSource = null;

    /**
     * displayFormat and shortFormat are used only by formatTime to render times parsed with
     * parseFormat.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    private SimpleDateFormat shortFormat = new SimpleDateFormat("MM.dd HH:mm:ss");
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean loadingMore = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((GroupViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public GroupListAdapter(String fromSource) {
        this.fromSource = fromSource;
    }

    void saveRecentGroup(GroupInfoDTO group) {
        // Stored as Base64 of a JSON array, so it is decoded before parsing and encoded again
        // before saving.
        String jsonGroups = prefs.getRecentGroups();

        List<SampleGroupInfoDTO> sampleGroupInfoList = null;
        if (!TextUtils.isEmpty(jsonGroups)) {
            // json字符串
            String groupJson = new String(Base64.decode(jsonGroups.getBytes(), Base64.DEFAULT));
            sampleGroupInfoList = JsonParser.parseList(groupJson, SampleGroupInfoDTO.class);
            // The loop breaks right after removing, so the for-each iterator never advances over
            // the changed list.
            for (SampleGroupInfoDTO sampleGroupInfoDTO : sampleGroupInfoList) {
                if (sampleGroupInfoDTO.getGroupId() == group.getId()) {
                    sampleGroupInfoList.remove(sampleGroupInfoDTO);
                    break;
                }
            }
        }

        if (sampleGroupInfoList == null) {
            sampleGroupInfoList = new ArrayList<>();
        }

        SampleGroupInfoDTO sampleGroupInfoDTO = new SampleGroupInfoDTO();
        sampleGroupInfoDTO.setGroupId(group.getId());
        sampleGroupInfoDTO.setGroupName(group.getGroupName());
        // The chosen group goes to the front and the fifth entry is dropped. For example,
        // [A,B,C,D] plus E gives [E,A,B,C,D] and then [E,A,B,C]. Choosing C instead first removes
        // C, giving [C,A,B,D].
        sampleGroupInfoList.add(0, sampleGroupInfoDTO);
        if (sampleGroupInfoList.size() > 4) {
            sampleGroupInfoList.remove(4);
        }

        String json = JsonParser.toJson(sampleGroupInfoList);
        // 保存新餐区到首选项
        String newJasonGroups = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        prefs.saveRecentGroups(newJasonGroups);
    }

    public List<GroupInfoDTO> getGroups() {
        return groups;
    }

    public GroupViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        GroupViewHolder holder = null;
        // Any type other than TYPE_SHOW_MORE gets the group row layout.
        if (viewType == TYPE_SHOW_MORE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_show_more, viewGroup, false);
            holder = new GroupViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group, viewGroup, false);
            holder = new GroupViewHolder(view, viewType);
        }

        return holder;
    }

    public void bindHolder(GroupViewHolder holder, int position) {
        // Every row, including "show more", gets the position tag and the shared listener, which
        // tells the two apart by view type.
        holder.itemView.setTag(R.layout.item_group, position);
        holder.itemView.setOnClickListener(itemClickListener);

        int viewType = getItemViewType(position);
        if (viewType == TYPE_GROUP) {
            GroupInfoDTO group = groups.get(position);
            String address = group.getAddress();
            String distance = group.getDistanceM();
            String name = group.getGroupName();
            holder.nameView.setText(FormatUtils.emptyIfNull(name));
            // An empty address hides its line so the row closes up, and a later group with an
            // address on a recycled holder makes it visible again.
            if (TextUtils.isEmpty(address)) {
                holder.addressView.setVisibility(View.GONE);
            } else {
                holder.addressView.setVisibility(View.VISIBLE);
            }
            holder.addressView.setText(FormatUtils.emptyIfNull(address));
            holder.distanceView.setText(FormatUtils.emptyIfNull(distance));
        }
    }

    private String formatTime(String timeStr) {
        Date time = parseTime(timeStr);
        Date now = new Date();
        String timeText;
        // A time in the current year drops the year, for example "03.05 12:00:00"; otherwise the
        // full "yyyy.MM.dd HH:mm:ss" form is used.
        if (now.getYear() == time.getYear()) {
            timeText = shortFormat.format(time);
        } else {
            timeText = displayFormat.format(time);
        }

        return timeText;
    }

    private Date parseTime(String timeText) {
        Date time;
        try {
            time = parseFormat.parse(timeText);
        } catch (ParseException e) {
            e.printStackTrace();
            time = new Date();
        }

        return time;
    }

    public void reset() {
        // Returns to page 1, so the list collapses back to the first PAGE_SIZE groups with a "show
        // more" row.
        currentPage = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // On page 1 with 25 groups, size is 10, which is under 25, so the count is 11: ten groups
        // plus "show more". With 8 or exactly 10 groups, or on page 2, the count is the number of
        // groups.
        int size = currentPage * PAGE_SIZE;
        if (currentPage == 1 && size < groups.size()) {
            size++;
        } else {
            size = groups.size();
        }
        return size;
    }

    public void showLoadingItem() {
        loadingMore = true;
        notifyItemInserted(getItemCount());
    }

    public void hideLoadingItem() {
        loadingMore = false;
        notifyItemRemoved(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Matches getItemCount: only index PAGE_SIZE on page 1 with more groups than that is the
        // "show more" row, for example index 10 of 11 rows.
        int boundary = currentPage * PAGE_SIZE;
        return position == (boundary) && boundary < groups.size() && currentPage == 1 ?
                TYPE_SHOW_MORE : TYPE_GROUP;
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView distanceView;
        View showMoreView;

        public GroupViewHolder(View view, int type) {
            super(view);
            // The text views are found only for group rows and stay null for the "show more" row;
            // bindHolder touches them only for TYPE_GROUP.
            if (type == TYPE_GROUP) {
                nameView = (TextView) view.findViewById(R.id.tv_group_name);
                addressView = (TextView) view.findViewById(R.id.tv_address);
                distanceView = (TextView) view.findViewById(R.id.tv_distance);
            } else {
                showMoreView = view;
            }
        }
    }

    /**
     * One shared listener serves every row; field initializers run before the constructor body, so
     * it exists before any bind.
     */
    private View.OnClickListener itemClickListener = new GroupItemClickListener(this);
}
