/*
 * Handles taps on group list rows, reading the row position from the tag that
 * GroupListAdapter.bindHolder sets. A tap on the "show more" row raises the page and redraws. A
 * tap on a group saves it as recent and returns it as the result of SwitchGroupActivity. When that
 * screen was opened from the splash page, it also stores the group in the session and opens the
 * home page before finishing.
 */
package com.lorrivia.xiaozufan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.SwitchGroupActivity;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.common.FormatUtils;

class GroupItemClickListener implements View.OnClickListener {
    final GroupListAdapter adapter;

    GroupItemClickListener(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is keyed by the item_group layout id and holds an Integer, as bindHolder sets
        // for every row type.
        int position = (Integer) v.getTag(R.layout.item_group);
        FormatUtils.throttleClick(v);

        int viewType = adapter.getItemViewType(position);
        if (viewType == GroupListAdapter.TYPE_SHOW_MORE) {
            // 显示更多
            adapter.currentPage++;
            adapter.notifyDataSetChanged();
        } else {
            // Group rows sit at the same index as their group, because the "show more" row can
            // only come after the groups shown.
            GroupInfoDTO group = adapter.groups.get(position);
            adapter.saveRecentGroup(group);
            Context context = v.getContext();
            // Outside SwitchGroupActivity, a tap only updates the recent-groups list.
            if (context instanceof SwitchGroupActivity) {
                Intent data = new Intent();
                data.putExtra("extra_group", group);

                ((SwitchGroupActivity) context).setResult(Activity.RESULT_OK, data);

                // fromSource is fixed by the GroupListAdapter constructor.
                if ("extra_from_splash".equals(adapter.fromSource)) {
                    adapter.prefs.setGroupId(group.getId());
                    adapter.prefs.setGroupName(group.getGroupName());
                    Intent intent = new Intent(context, HomePageActivity.class);
                    context.startActivity(intent);
                }
                ((SwitchGroupActivity) context).finish();
            }
        }

    }
}
