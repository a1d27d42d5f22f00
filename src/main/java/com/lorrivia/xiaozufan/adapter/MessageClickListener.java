/*
 * Row click handler shared by every SixinRecordAdapter row: it reads the position that bindHolder
 * stored in the row tag and opens SixinWelcomeActivity only when that message is the welcome
 * message.
 */
package com.lorrivia.xiaozufan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.activity.SixinWelcomeActivity;
import com.lorrivia.xiaozufan.model.MessageDTO;

class MessageClickListener implements View.OnClickListener {

    final SixinRecordAdapter adapter;

    MessageClickListener(SixinRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.layout.item_sixin_record);
        MessageDTO dto = adapter.messages.get(position);
        // Clicks on any other message do nothing.
        if (adapter.welcomeContent.equalsIgnoreCase(dto.getContent())) {
            Context context = v.getContext();
            context.startActivity(new Intent(context, SixinWelcomeActivity.class));
        }
    }
}
