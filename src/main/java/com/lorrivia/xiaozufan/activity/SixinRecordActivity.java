/*
 * Shows the signed-in user's private-message history as a paged list, with pull-to-refresh and
 * more pages loaded as the user scrolls. Every fetch goes through loadMessages. It blocks
 * overlapping requests with isLoading and disables the swipe gesture until the task's success or
 * fail callback restores both. refreshMessages checks the network and restarts from offset 0. When
 * there is no connection, it shows the full-screen error view for the first load or a retry, and
 * only a toast for pull-to-refresh. The list data is the adapter's own message list, so the
 * callbacks edit it in place and then notify the adapter.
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
import com.lorrivia.xiaozufan.adapter.SixinRecordAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.MessageDTO;
import com.lorrivia.xiaozufan.task.GetMsgRecordTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.List;

/**
 * 私信记录
 */
public class SixinRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    // 数据刷新的模式
    private static final int MODE_REFRESH = 1;
    private static final int MODE_LOAD_MORE = 2;
    /**
     * Used for the initial load and the retry button; only this mode shows the loading dialog and,
     * when offline, the full-screen error view.
     */
    private static final int MODE_FIRST_LOAD = 3;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SixinRecordAdapter adapter;
    /**
     * Same list instance the adapter displays (taken from adapter.getMessages()), so clearing or
     * appending here changes what is shown once notifyDataSetChanged runs.
     */
    List<MessageDTO> messages;

    boolean isLoading = false;// 用于加载更多机制中的标识
    /**
     * Counts the pages fetched so far and is passed as the start argument of the next load-more
     * request; after the first non-empty load it is 1, so the next request asks for start 1.
     */
    int page = 0;
    /**
     * Cleared when a load-more returns nothing, which stops the scroll listener from asking again;
     * a non-empty reload from offset 0 sets it back to true.
     */
    boolean hasMore = true;

    /**
     * Full-screen placeholder shared by the offline message and the empty-history message; the
     * errorHint text tells which one is shown.
     */
    View noNetworkView;
    TextView errorHint;
    TextView retryButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sixin_record);

        setHomeAsUpEnabled(true);

        initViews();

        initContent();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_view);

        recyclerView = (RecyclerView) findViewById(R.id.rv_record);

        noNetworkView = findViewById(R.id.ll_no_network);
        errorHint = (TextView) findViewById(R.id.tv_error_hint);
        retryButton = (TextView) findViewById(R.id.tv_refresh);
    }

    /**
     * 初始化内容
     */
    private void initContent() {

        // 初始状态为不可点击
        retryButton.setOnClickListener(this);
        // The retry button becomes clickable only when a first load finds no network.
        retryButton.setClickable(false);
        noNetworkView.setVisibility(View.GONE);

        swipeRefreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());

        adapter = new SixinRecordAdapter();
        recyclerView.setAdapter(adapter);
        messages = adapter.getMessages();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * scrollState有三种状态，dragging，settling，idle。
             * 其生命周期为 -> dragging -> settling(可能有) -> idle
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skips the check while a request is in flight or after the end of the history was
                // reached.
                if (!hasMore || isLoading) {
                    return;
                }
                // Loads more only when scrolling down, the first row is off screen, and the last
                // visible row is within the final three adapter positions; e.g. with 20 adapter
                // items, reaching position 17 triggers it.
                int iFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int iLastVisibleItem = layoutManager.findLastVisibleItemPosition();
                //判断加载更多
                if (dy > 0 && iFirstVisibleItem != 0 // 第一项可见时不加载更多
                        && iLastVisibleItem >= adapter.getItemCount() - 3
                        && NetworkUtil.isNetworkAvailable())
                {
                    // 显示加载更多
                    adapter.showLoadMore();
                    // isLoading is set inside loadMessages, so further onScrolled calls return
                    // early until a callback clears it.
                    loadMessages(page, MODE_LOAD_MORE);
                }
            }
        });

        refreshMessages(MODE_FIRST_LOAD);
    }

    final void loadMessages(final int start, final int refreshMode) {

        // Both are reset in success and fail, so a pull-to-refresh cannot start while a page is
        // loading.
        isLoading = true;
        swipeRefreshLayout.setEnabled(false);

        if (refreshMode == MODE_FIRST_LOAD) {
            showLoadingDialog("正在加载...");
        }


        // The callbacks run later, after this method has returned, so the locks set above cover
        // the whole time the request is pending.
        new GetMsgRecordTask(requestQueue, UserSession.getInstance().getUserId(), 1,
                start, new TaskCallback<GetMsgRecordTask.ResMsgDTO>() {

            @Override
            public void success(GetMsgRecordTask.ResMsgDTO resMsgDTO) {

                dismissLoadingDialog();
                adapter.hideLoadMore();
                isLoading = false;
                swipeRefreshLayout.setEnabled(true);

                swipeRefreshLayout.setRefreshing(false);

                // Only a result code of 200 with a non-null response body changes the list; any
                // other response leaves the current items as they are once the spinners are
                // cleared.
                if (resMsgDTO != null && resMsgDTO.getResultNum() == 200) {
                    GetMsgRecordTask.ResMsgDTO.ResMsg res = resMsgDTO.getResponse();

                    if (res != null) {
                        List<MessageDTO> list = res.getList();

                        // An empty first page means the user has no messages at all. The list is
                        // hidden and the shared placeholder shows a hint with no retry button.
                        // Swipe is disabled again right after the lines above enabled it.
                        if(start == 0 && (list == null || list.size() == 0) ) {
                            recyclerView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            errorHint.setText("您还木有私信哦~");
                            retryButton.setClickable(false);
                            swipeRefreshLayout.setEnabled(false);
                        }

                        if (list != null && list.size() > 0) {
                            // Every non-empty page advances the counter; a reload from offset 0
                            // clears the old items first so the fresh page replaces them.
                            page++;
                            if (start == 0) {
                                hasMore = true;
                                messages.clear();
                            }
                            messages.addAll(list);
                            adapter.notifyDataSetChanged();

                            // 如果是下拉刷新数据更新成功后，page置1
                            if (refreshMode == MODE_REFRESH) {
                                // After a pull-to-refresh only one page is held, so the counter
                                // goes back to 1; e.g. with three pages loaded, page becomes 4
                                // above and is then set to 1.
                                page = 1;
                            }

                        } else {
                            // An empty page reached by scrolling marks the end of the history; an
                            // empty reload from offset 0 is handled by the placeholder above
                            // instead.
                            if (start != 0 && refreshMode == MODE_LOAD_MORE) {
                                hasMore = false;
                                ToastUtil.show("没有更多私信记录了");
                            }
                        }


                    }
                }
            }

            @Override
            public void fail(GetMsgRecordTask.ResMsgDTO resMsgDTO) {

                // On failure only the indicators and locks are reset; the list, page and hasMore
                // keep their values, so scrolling or refreshing can issue the same request again.
                dismissLoadingDialog();
                adapter.hideLoadMore();
                isLoading = false;
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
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

        // When this activity finishes while FormatUtils.getActivityCount reports at most one
        // activity, the home page is started so that some screen remains.
        if (isFinishing() && FormatUtils.getActivityCount(this) <= 1) {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 显示加载对话框
     *
     * @param message 提示文字
     */
    private void showLoadingDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag is the one dismissLoadingDialog looks up.
        LoadDialogFragment.newInstance(message).show(fm, "loading");
    }

    /**
     * 关闭加载对话框
     */
    final void dismissLoadingDialog() {
        DialogFragment newFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        // No dialog exists for refresh and load-more, so calling this from every callback does
        // nothing in those modes.
        if (newFragment != null) {
            newFragment.dismiss();
        }
    }


    @Override
    public void onRefresh() {
        refreshMessages(MODE_REFRESH);
    }

    /**
     * 根据网络状态从头加载数据
     *
     * @param mode 刷新模式
     */
    private void refreshMessages(int mode) {
        boolean isNetworkConnected = NetworkUtil.isNetworkAvailable();
        if (isNetworkConnected) {

            // Shows the list again in case an earlier offline or empty state hid it, then reloads
            // from offset 0.
            recyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            retryButton.setClickable(false);

            loadMessages(0, mode);
        } else {
            ToastUtil.show(getResources().getString(R.string.str_no_network));
            // No request will be made, so the pull-to-refresh spinner must be stopped here.
            swipeRefreshLayout.setRefreshing(false);

            // Only the first load and a retry replace the screen with the offline view; a
            // pull-to-refresh without network keeps the existing list visible.
            if (mode == MODE_FIRST_LOAD) {
                swipeRefreshLayout.setEnabled(false);
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);

                errorHint.setText("当前网络不可用\n请稍后重试");
                retryButton.setClickable(true);
            }
        }
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // Reruns the first-load path, so a retry again shows either the loading dialog or
                // the offline view.
                refreshMessages(MODE_FIRST_LOAD);
                break;
            default:
                break;
        }
    }
}
