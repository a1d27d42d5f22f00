/*
 * Shows the user's invite code and description above a paged list of invite records. The code and
 * description come from the locally cached user info. Records are fetched page by page through
 * GetUserInviteTask, first when the screen opens and then whenever scrolling nears the end of the
 * list. The fields hasMore, page and loading are shared between the scroll listener and
 * fetchRecords' callback and stop duplicate or pointless requests.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.InviteRecordAdapter;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.InviteInfoDTO;
import com.lorrivia.xiaozufan.model.InviteRecordDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetUserInviteTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.List;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity {

    TextView inviteCodeText;
    TextView inviteDescText;
    TextView noRecordText;
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    InviteRecordAdapter recordAdapter;
    List<InviteRecordDTO> records;

    /**
     * Turns false once the server returns an empty page; after that, scrolling never fetches
     * again.
     */
    boolean hasMore = true;
    /**
     * Next page to request; it only advances after a page comes back with records.
     */
    int page = 0;
    /**
     * True while a request is in flight, so the scroll listener won't start a second one.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        inviteCodeText = (TextView) findViewById(R.id.tv_invite_code);
        inviteDescText = (TextView) findViewById(R.id.tv_invite_desc);
        noRecordText = (TextView) findViewById(R.id.tv_no_record);
        recyclerView = (RecyclerView) findViewById(R.id.rv_record);
    }

    private void initData() {
        // The code and text are read from the cache by the session's user id. If the entry or its
        // invite info is missing, both views keep their layout text.
        long userId = UserSession.getInstance().getUserId();
        UserInfoDTO userInfo = UserInfoDao.getInstance().getById(userId);
        if (userInfo != null && userInfo.getInvite_info() != null) {
            InviteInfoDTO inviteInfo = userInfo.getInvite_info();
            inviteCodeText.setText(FormatUtils.emptyIfNull(inviteInfo.getInvite_code()));
            inviteDescText.setText(FormatUtils.emptyIfNull(inviteInfo.getDesc()));
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recordAdapter = new InviteRecordAdapter();
        recyclerView.setAdapter(recordAdapter);
        // records is the adapter's own list, so new pages appear by appending to it and notifying
        // the adapter.
        records = recordAdapter.getRecords();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More is loaded only when scrolling down and the last visible row is within the
                // final three; for example, with 20 items it fires once position 17 or later is
                // visible.
                if (hasMore && !loading && dy > 0
                        && layoutManager.findLastVisibleItemPosition() >= recordAdapter.getItemCount() - 3) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        recordAdapter.showLoadMore();
                        // Passes the field page, which is the next page not yet loaded.
                        fetchRecords(page);
                    }
                }
            }
        });

        if (NetworkUtil.isNetworkAvailable()) {
            fetchRecords(0);
        } else {
            ToastUtil.show(getString(R.string.str_no_network));
        }
    }

    /**
     * The page parameter shadows the field. It tells the callback which request this was, while
     * the field itself is advanced through InviteFriendActivity.this.
     */
    final void fetchRecords(final int page) {
        loading = true;
        new GetUserInviteTask(requestQueue, UserSession.getInstance().getUserId(), page, new TaskCallback<GetUserInviteTask.ResDTO>() {
            @Override
            public void success(GetUserInviteTask.ResDTO res) {
                // Only later pages show a load-more footer, so only they hide it.
                if (page > 0) {
                    recordAdapter.hideLoadMore();
                }
                loading = false;
                if (res != null && res.getResultNum() == 200) {
                    List<InviteRecordDTO> response = res.getResponse();
                    if (response != null && response.size() > 0) {
                        // Because page advances only on a non-empty page, a failed or non-200
                        // response leaves it unchanged, and the next qualifying scroll asks for
                        // the same page again.
                        InviteFriendActivity.this.page++;
                        records.addAll(response);
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        hasMore = false;
                        // An empty first page means there are no records at all, so the
                        // empty-state text is shown. An empty later page ends the list with a
                        // toast instead.
                        if (page == 0) {
                            noRecordText.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.show("没有更多邀请记录了");
                        }
                    }
                }
            }

            @Override
            public void fail(GetUserInviteTask.ResDTO res) {
                if (page > 0) {
                    recordAdapter.hideLoadMore();
                }
                loading = false;
            }
        });
    }
}
