/*
 * Shows the signed-in user's feedback messages as a paged list with pull-to-refresh and loading of
 * further pages while scrolling. requestPage checks the network and starts at page 0, and
 * fetchRecords calls GetMsgRecordTask, whose callback appends results to the adapter's message
 * list and moves the page counter on. The fields isLoading, page and hasMore are shared by the
 * scroll listener, the refresh path and the callbacks, and they keep one request running at a
 * time. Registered EventHandler callbacks edit loaded messages in place, and onDestroy unregisters
 * them.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.adapter.MessageRecordAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.MessageDTO;
import com.lorrivia.xiaozufan.model.MsgStatusDTO;
import com.lorrivia.xiaozufan.task.GetMsgRecordTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener
{

    SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MessageRecordAdapter adapter;
    /**
     * List returned by the adapter; records are added to and edited in it, each time followed by
     * adapter.notifyDataSetChanged().
     */
    List<MessageDTO> messages;

    private EventHandler eventHandler;
    private EventHandler.Event[] events;

    View noNetworkLayout;
    TextView errorHint;
    TextView refreshButton;

    /**
     * Request kinds passed to fetchRecords: only TYPE_INIT shows the blocking loading dialog, only
     * TYPE_REFRESH resets the page counter to 1, and only TYPE_LOAD_MORE can set hasMore to false.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_INIT = 3;
    /**
     * isLoading is true from the start of fetchRecords until either callback runs. page is the
     * next page to request for load-more. hasMore goes false once a load-more returns nothing, and
     * requestPage sets it back to true.
     */
    boolean isLoading = false;
    int page = 0;
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_record);

        setHomeAsUpEnabled(true);
        // initViews must run first, because initData dereferences every view it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_record);
        noNetworkLayout = findViewById(R.id.ll_no_network);
        errorHint = (TextView) findViewById(R.id.tv_error_hint);
        refreshButton = (TextView) findViewById(R.id.tv_refresh);
    }


    private void initData() {
        refreshButton.setOnClickListener(this);
        // The retry button stays inert until requestPage finds no network on an initial load.
        refreshButton.setClickable(false);
        noNetworkLayout.setVisibility(View.GONE);
        refreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());

        adapter = new MessageRecordAdapter();
        recyclerView.setAdapter(adapter);
        messages = adapter.getMessages();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both flags gate loading, because onScrolled fires many times during one fling
                // and would otherwise start duplicate requests.
                if (hasMore && !isLoading) {
                    // load the next page when scrolling down near the end of the list
                    final int PRELOAD_SIZE = 3;
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // This fires only on a downward scroll, once the first row is off screen, with
                    // the last visible row within 3 of the end. With 10 items, last visible
                    // position 7, 8 or 9 triggers it. A short list that fits on screen keeps
                    // firstPosition at 0, so it never loads more.
                    if (dy > 0 && firstPosition != 0 && lastPosition >= adapter.getItemCount()-PRELOAD_SIZE) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            adapter.showLoadMore();
                            // The field page is passed here, which is the next unfetched page
                            // after earlier successes.
                            fetchRecords(page, TYPE_LOAD_MORE);
                        }
                    }
                }
            }
        });

        // The first load runs as TYPE_INIT, so it shows the dialog or, when offline, the retry
        // layout.
        requestPage(TYPE_INIT);

        registerEvents();
    }

    private void registerEvents() {
        eventHandler = new EventHandler()
        {
            @Override
            public void msgStatusChange(Object... args) {
                // Nothing happens without at least one argument.
                if (args == null || args.length <= 0) {
                    return;
                }
                // args[0] must be a boxed Long. A different boxed type throws ClassCastException
                // on this cast.
                long mid = (long) args[0];
                for (MessageDTO message : messages) {
                    if (message.getId() == mid) {
                        // Marks the matching message with status "y" and replaces its status list
                        // with one fixed entry, creating the list when it is null. Only the first
                        // message with that id is changed.
                        message.setStatus("y");
                        List<MsgStatusDTO> list = message.getStatusList();
                        if (list == null) {
                            list = new ArrayList<MsgStatusDTO>();
                            message.setStatusList(list);
                        } else {
                            list.clear();
                        }
                        MsgStatusDTO status = new MsgStatusDTO();
                        status.setContent("满意，已解决");
                        list.add(status);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            @Override
            public void addMessage(Object... args) {
                // Needs two arguments: the parent message id as a Long, then the reply MessageDTO
                // that is appended to that message's reply list.
                if (args == null || args.length <= 1) {
                    return;
                }
                long mid = (long) args[0];
                MessageDTO newMessage = (MessageDTO) args[1];
                for (MessageDTO message : messages) {
                    if (message.getId() == mid) {
                        List<MessageDTO> list = message.getReplyList();
                        if (list == null) {
                            list = new ArrayList<MessageDTO>();
                            message.setReplyList(list);
                        }
                        list.add(newMessage);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        };
        // The same array and handler instance are kept in fields, because unregisterEvents has to
        // pass them back to removeEventHandler.
        events = new EventHandler.Event[] {EventHandler.Event.msgStatusChange, EventHandler.Event.addMessage};
        EventHandler.addEventHandler(events, eventHandler);
    }

    private void unregisterEvents() {
        EventHandler.removeEventHandler(events, eventHandler);
    }

    /**
     * Inside the callback, the bare name page is this parameter, the page that was requested,
     * while FeedbackRecordActivity.this.page is the field. The code uses the parameter for its
     * first-page checks and the field for advancing.
     */
    final void fetchRecords(int page, final int type) {
        if (type == TYPE_INIT) {
            showLoading("正在加载...");
        }

        // Pull-to-refresh is disabled while a request runs, so a refresh cannot overlap a
        // load-more. Both callbacks turn it back on.
        isLoading = true;
        refreshLayout.setEnabled(false);
        GetMsgRecordTask task = new GetMsgRecordTask(requestQueue, UserSession.getInstance().getUserId(),
                5,
                page,
                new TaskCallback<GetMsgRecordTask.ResMsgDTO>() {
                    @Override
                    public void success(GetMsgRecordTask.ResMsgDTO res) {
                        // The spinners and flags are reset before the result is checked, so a
                        // non-200 result still ends the loading state.
                        hideLoading();
                        adapter.hideLoadMore();
                        isLoading = false;
                        refreshLayout.setEnabled(true);
                        refreshLayout.setRefreshing(false);

                        if (res == null || res.getResultNum() != 200) {
                            return;
                        }

                        GetMsgRecordTask.ResMsgDTO.ResMsg resMsg = res.getResponse();
                        // An empty first page swaps the list for a no-records hint with the retry
                        // button hidden, and disables pull-to-refresh again after the reset above.
                        if (page == 0 && (resMsg == null
                                || resMsg.getList() == null || resMsg.getList().size() == 0))
                        {
                            recyclerView.setVisibility(View.GONE);
                            noNetworkLayout.setVisibility(View.VISIBLE);
                            errorHint.setText("同学，你还没有投诉过噢！");
                            refreshButton.setVisibility(View.GONE);
                            refreshButton.setClickable(false);
                            refreshLayout.setEnabled(false);
                        }

                        if (resMsg != null && resMsg.getList() != null && resMsg.getList().size() > 0) {
                            List<MessageDTO> list = resMsg.getList();
                            // The field moves past the page just loaded. For example, a load-more
                            // of page 2 leaves page at 3.
                            FeedbackRecordActivity.this.page += 1;
                            // A page-0 result replaces the list and every later page appends to
                            // it.
                            if (page == 0) {
                                messages.clear();
                            }
                            messages.addAll(list);
                            adapter.notifyDataSetChanged();
                            // A refresh always loads page 0, but the increment above added 1 to
                            // whatever the field held (for example 3 became 4). Resetting it to 1
                            // makes the next load-more request page 1.
                            if (type == TYPE_REFRESH) {
                                FeedbackRecordActivity.this.page = 1;
                            }
                        } else {
                            // An empty non-first page stops scroll loading until requestPage sets
                            // hasMore back to true.
                            if (page != 0) {
                                if (type == TYPE_LOAD_MORE) {
                                    ToastUtil.show("没有更多记录了");
                                    hasMore = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void fail(GetMsgRecordTask.ResMsgDTO res) {
                        // The failure path clears the same state as success, so the list can be
                        // loaded again later.
                        adapter.hideLoadMore();
                        isLoading = false;
                        refreshLayout.setEnabled(true);
                        refreshLayout.setRefreshing(false);
                        hideLoading();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is unregistered here, so events no longer reach a destroyed activity.
        unregisterEvents();

        // When this activity is finishing and FormatUtils.getActivityCount reports at most one,
        // HomePageActivity is started in its place.
        if (isFinishing() && FormatUtils.getActivityCount(this) <= 1) {
            startActivity(new Intent(this, HomePageActivity.class));
        }
    }

    private void showLoading(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = LoadDialogFragment.newInstance(msg);
        dialogFragment.show(fm, "loading");
    }

    /**
     * The dialog is found by the "loading" tag that showLoading uses. The null check covers
     * refresh and load-more requests, which never show it.
     */
    final void hideLoading() {
        DialogFragment newFragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("loading");
        if (newFragment != null) {
            newFragment.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        requestPage(TYPE_REFRESH);
    }

    /**
     * Every request made here starts from page 0 and clears the empty or offline layout. When
     * offline, only TYPE_INIT switches to the retry layout; a failed pull-to-refresh just stops
     * its spinner and keeps the current list.
     */
    public void requestPage(int type) {
        if (NetworkUtil.isNetworkAvailable()) {
            hasMore = true;
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            refreshButton.setClickable(false);
            fetchRecords(0, type);
        } else {
            ToastUtil.show(getResources().getString(R.string.str_no_network));
            refreshLayout.setRefreshing(false);
            if (type == TYPE_INIT) {
                refreshLayout.setEnabled(false);
                recyclerView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);
                errorHint.setText("当前网络不可用\n请稍后重试");
                refreshButton.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_refresh:
                // Retrying runs as TYPE_INIT, so it shows the loading dialog again or the offline
                // layout again.
                requestPage(TYPE_INIT);
                break;
        }
    }
}
