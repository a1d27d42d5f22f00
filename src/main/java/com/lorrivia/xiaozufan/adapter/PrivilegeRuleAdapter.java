/*
 * Shows the user level privileges as a table. Position 0 is a fixed header row labelled "level"
 * and "privilege". Each later row shows one level and how many points convert into one yuan of
 * balance. The row count is one more than the number of levels, and a row's level is at its
 * position minus one.
 */
package com.lorrivia.xiaozufan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.model.UserLevelDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户各等级的特权适配器
 */
public class PrivilegeRuleAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;

    private List<UserLevelDTO> levels = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((PrivilegeViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public List<UserLevelDTO> getLevels() {
        return levels;
    }

    public PrivilegeViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        PrivilegeViewHolder holder = null;

        // getItemViewType only returns the two handled types, so a null holder is never returned
        // in practice; both layouts must contain tv_level and tv_privilege.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_privilege_rule_header, viewGroup, false);
            holder = new PrivilegeViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_privilege_rule, viewGroup, false);
            holder = new PrivilegeViewHolder(view);
        }
        return holder;
    }

    public void bindHolder(PrivilegeViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            holder.levelText.setText("等级");
            holder.privilegeText.setText("特权");
        } else {
            // With levels [L1, L2] there are three rows, and position 2 shows L2.
            UserLevelDTO dto = levels.get(position - 1);
            holder.levelText.setText(dto.getLevel());
            // A rate of 100 reads as "100积分兑换1元余额", meaning 100 points buy one yuan of balance.
            holder.privilegeText.setText(dto.getConvertJifenPerYuan() + "积分兑换1元余额");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return levels.size() + 1;
    }

    public static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        private final TextView levelText;
        private final TextView privilegeText;

        public PrivilegeViewHolder(View view) {
            super(view);
            levelText = (TextView) view.findViewById(R.id.tv_level);
            privilegeText = (TextView) view.findViewById(R.id.tv_privilege);
        }
    }
}
