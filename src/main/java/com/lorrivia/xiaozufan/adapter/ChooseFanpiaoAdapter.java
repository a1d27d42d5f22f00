/*
 * Shows one row per group of fanpiao tickets, telling whether a ticket in that group is selected
 * and what it is worth. groups holds each ticket list by string key, and groupKeys fixes the
 * display order, with "host" moved to the end. A position indexes groupKeys, and that key then
 * looks up its list in groups. Tapping a row opens a dialog over that group's list through
 * ChooseClickListener, and closing the dialog rebinds the whole adapter.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChooseFanpiaoAdapter extends RecyclerView.Adapter<ChooseFanpiaoAdapter.ChooseViewHolder> {

    private TreeMap<String, List<FanpiaoDTO>> groups = new TreeMap<>();
    /**
     * Display order of the keys; row i shows groups.get(groupKeys.get(i)), so the sorted order of
     * the TreeMap is not what the user sees.
     */
    private List<String> groupKeys = new ArrayList<>();

    public TreeMap<String, List<FanpiaoDTO>> getGroups() {
        return groups;
    }

    /**
     * Appends keys in the passed map's iteration order, then moves "host" to the end if it is
     * present. Example: keys a, host, b become a, b, host. A second call appends its keys after
     * those already held.
     */
    public void addGroups(Map<String, List<FanpiaoDTO>> groups) {
        this.groups.putAll(groups);
        groupKeys.addAll(groups.keySet());
        // the general-purpose "host" group is always shown last
        if (groupKeys.contains("host")) {
            groupKeys.remove("host");
            groupKeys.add("host");
        }
    }

    @Override
    public ChooseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_choose_fanpiao, parent, false);
        return new ChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChooseViewHolder holder, int position) {
        String group = groupKeys.get(position);
        List<FanpiaoDTO> fanpiaos = groups.get(group);
        // The first ticket flagged as selected stands for the group; null means nothing in the
        // group is chosen, which clears the container's selected state and shows the unselected
        // label.
        FanpiaoDTO fanpiao = null;
        for (FanpiaoDTO f : fanpiaos) {
            if (f.isCcSelected()) {
                fanpiao = f;
                break;
            }
        }
        holder.container.setSelected(fanpiao != null);
        if (fanpiao == null) {
            holder.countText.setText("未选择");
        } else {
            holder.countText.setText("已选择" + FormatUtils.formatPrice(fanpiao.getPrice()) + "元饭票");
        }
        String fanpaioTypeText;
        int typeIcon;
        int typeBg;
        // Any key other than "host" is treated as a shop group, whose label takes the shop name
        // from the first ticket, so a shop group's list must hold at least one ticket.
        if (!"host".equals(group)) {
            fanpaioTypeText = fanpiaos.get(0).getShopName() + "店铺饭票";
            typeBg = R.drawable.selector_bg_choose_fanpiao_shop;
            typeIcon = R.drawable.top_fanpiao_shop;
        } else {
            typeBg = R.drawable.selector_bg_choose_fanpiao_xzf;
            typeIcon = R.drawable.top_fanpiao_xzf;
            fanpaioTypeText = "通用饭票";
        }
        holder.icon.setImageResource(typeIcon);
        holder.container.setBackgroundResource(typeBg);
        holder.typeText.setText(fanpaioTypeText);
        // A new listener on each bind captures this row's own list, so a recycled holder opens the
        // dialog for the group it currently shows.
        holder.itemView.setOnClickListener(new ChooseClickListener(this, fanpiaos));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }


    /**
     * Caches the four views that each group row updates on bind.
     */
    public static class ChooseViewHolder extends RecyclerView.ViewHolder {

        private final View container;
        private final ImageView icon;
        private final TextView typeText;
        private final TextView countText;

        public ChooseViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_choose_fanpiao);
            icon = (ImageView) itemView.findViewById(R.id.iv_top);
            typeText = (TextView) itemView.findViewById(R.id.tv_fanpiao_type);
            countText = (TextView) itemView.findViewById(R.id.tv_fanpiao_count);
        }
    }
}
