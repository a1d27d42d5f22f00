/*
 * Shows the signed-in user's fanpiao list in pages and marks their unread coupons as read.
 * loadData checks the network, resets hasMore and calls requestFanpiao for page 0. requestFanpiao
 * runs GetUserFanpiaoTask and, on success, replaces or extends the adapter's list. The scroll
 * listener asks for the next page when the user nears the end of the list. The paths share the
 * fields page, hasMore and loading, and pull-to-refresh stays disabled until the task answers. The
 * no-network panel also serves as the empty-list view, with a different hint.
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
import com.lorrivia.xiaozufan.adapter.FanpiaoListAdapter;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ThemeColors;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.FanpiaoDescDialogFragment;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.FanpiaoDTO;
import com.lorrivia.xiaozufan.model.FanpiaoDesc;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetUserFanpiaoTask;
import com.lorrivia.xiaozufan.task.ReadFanpiaoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.List;

public class FanpiaoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Only TYPE_INIT shows the loading dialog, and only it swaps the list for the no-network panel
     * when offline. Only TYPE_REFRESH resets page to 1 after a non-empty answer, and only
     * TYPE_LOAD_MORE can clear hasMore.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_INIT = 3;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    FanpiaoListAdapter adapter;
    List<FanpiaoDTO> fanpiaoList;
    LinearLayoutManager layoutManager;
    TextView errorHintView;
    View noNetworkView;
    TextView refreshView;
    /**
     * Cleared when a later load-more page comes back empty, which stops the scroll listener;
     * loadData sets it back to true.
     */
    boolean hasMore = true;
    /**
     * Next page number to request, raised by one after each non-empty response: once page 0 loads
     * it is 1, so the first load-more asks for page 1.
     */
    int page = 0;
    /**
     * True from requestFanpiao until either callback runs, so the scroll listener never starts a
     * second load while one is pending.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fanpiao);
        setHomeAsUpEnabled(true);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh_view);
        recyclerView = (RecyclerView) findViewById(R.id.rv_fanpiao);
        noNetworkView = findViewById(R.id.ll_no_network);
        errorHintView = (TextView) findViewById(R.id.tv_error_hint);
        refreshView = (TextView) findViewById(R.id.tv_refresh);
    }

    private void setupViews() {
        refreshView.setOnClickListener(this);
        refreshView.setClickable(false);
        noNetworkView.setVisibility(View.GONE);
        swipeRefreshLayout.setColorSchemeColors(ThemeColors.REFRESH_COLORS);
        swipeRefreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FanpiaoListAdapter();
        recyclerView.setAdapter(adapter);
        // The list the adapter hands out; requestFanpiao edits it and then calls
        // notifyDataSetChanged.
        fanpiaoList = adapter.getFanpiaos();
        adapter.setClickListener(new FanpiaoListAdapter.FanpiaoClickCallback() {
            @Override
            public void click(FanpiaoDesc fanpiao) {
                if (fanpiao != null) {
                    showFanpiaoDesc(fanpiao);
                }
            }
        });
        loadData(TYPE_INIT);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Load the next page when scrolling down near the end of the list
                if (hasMore && !loading) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Fires only while scrolling down, with the top item scrolled away and the
                    // last visible position within three of the end: with 20 items, last visible
                    // 17 or more.
                    if (dy > 0 && firstVisibleItem != 0
                            && lastVisibleItem >= adapter.getItemCount() - 3 && NetworkUtil.isNetworkAvailable()) {
                        adapter.showLoadMore();
                        requestFanpiao(page, TYPE_LOAD_MORE);
                    }
                }
            }
        });
    }

    /**
     * Runs only for a signed-in user whose cached info shows unread coupons. When the server
     * answers true, it zeroes the cached count and broadcasts readFanpiao with the updated user. A
     * failed request changes nothing, so the next loadData tries again.
     */
    private void loadUnreadCoupon() {
        long userId = UserSession.getInstance().getUserId();
        if (userId > 0) {
            final UserInfoDTO userInfoDTO = UserInfoDao.getInstance().getById(userId);
            if (userInfoDTO != null && userInfoDTO.getUnread_coupon_num() > 0) {
                new ReadFanpiaoTask(requestQueue, userId, new TaskCallback<ReadFanpiaoTask.ResDTO>() {
                    @Override
                    public void success(ReadFanpiaoTask.ResDTO resDTO) {
                        if (resDTO != null && resDTO.getResponse() != null && resDTO.getResponse()) {
                            userInfoDTO.setUnread_coupon_num(0);
                            UserInfoDao.getInstance().update(userInfoDTO);
                            EventHandler.notifyEvent(EventHandler.Event.readFanpiao, userInfoDTO);
                        }
                    }

                    @Override
                    public void fail(ReadFanpiaoTask.ResDTO resDTO) {

                    }
                });
            }
        }
    }

    /**
     * The page parameter shadows the field, so the field is written through
     * FanpiaoActivity.this.page. Both callbacks reset loading, the load-more footer, the spinner
     * and the loading dialog.
     */
    final void requestFanpiao(final int page, final int type) {
        loading = true;
        swipeRefreshLayout.setEnabled(false);
        recyclerView.setVisibility(View.VISIBLE);
        if (type == TYPE_INIT) {
            showLoadingDialog("正在加载...");
        }
        new GetUserFanpiaoTask(requestQueue, UserSession.getInstance().getUserId(), page, new TaskCallback<GetUserFanpiaoTask.ResFanpiaoDTO>() {
            @Override
            public void success(GetUserFanpiaoTask.ResFanpiaoDTO result) {
                dismissLoadingDialog("dialog_loading");
                adapter.hideLoadMore();
                loading = false;
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                // Only result code 200 touches the list; any other code leaves items and page as
                // they are.
                if (result != null && result.getResultNum() == 200) {
                    GetUserFanpiaoTask.ResFanpiaoDTO.FanpiaoRes res = result.getResponse();
                    if (res != null) {
                        List<FanpiaoDTO> fanpiaos = res.getList();
                        // An empty first page means the user has none. The list is hidden, and the
                        // no-network panel shows the empty hint with the retry text and
                        // pull-to-refresh both off.
                        if (page == 0 && (fanpiaos == null || fanpiaos.size() == 0)) {
                            recyclerView.setVisibility(View.GONE);
                            noNetworkView.setVisibility(View.VISIBLE);
                            refreshView.setVisibility(View.GONE);
                            errorHintView.setText("您还木有饭票哦~");
                            refreshView.setClickable(false);
                            swipeRefreshLayout.setEnabled(false);
                        }
                        if (fanpiaos != null && fanpiaos.size() > 0) {
                            FanpiaoActivity.this.page++;
                            // Page 0 clears the old items first, so an initial load or refresh
                            // replaces the list instead of appending.
                            if (page == 0) {
                                fanpiaoList.clear();
                            }
                            fanpiaoList.addAll(fanpiaos);
                            adapter.notifyDataSetChanged();
                            // A refresh reloads page 0 while the field may hold a later number, so
                            // it is forced back to 1: for example, 3 becomes 4 above, then 1 here.
                            if (type == TYPE_REFRESH) {
                                FanpiaoActivity.this.page = 1;
                            }
                        } else {
                            // Only an empty later load-more page ends paging; an empty first page
                            // leaves hasMore alone.
                            if (page != 0 && type == TYPE_LOAD_MORE) {
                                hasMore = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void fail(GetUserFanpiaoTask.ResFanpiaoDTO result) {
                dismissLoadingDialog("dialog_loading");
                adapter.hideLoadMore();
                loading = false;
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_fanpiao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // When this screen is finishing and FormatUtils.getActivityCount reports at most one,
        // HomePageActivity is started, so leaving here lands on the home page.
        if (isFinishing() && FormatUtils.getActivityCount(this) <= 1) {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
        }
    }

    private void showLoadingDialog(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment dialogFragment = LoadDialogFragment.newInstance(msg);
        dialogFragment.show(fm, "dialog_loading");
    }

    public void showFanpiaoDesc(FanpiaoDesc fanpiaoDesc) {
        FragmentManager fm = getSupportFragmentManager();
        FanpiaoDescDialogFragment dialogFragment = FanpiaoDescDialogFragment.newInstance(fanpiaoDesc);
        dialogFragment.show(fm, "dialog_fanpiao_desc");
    }

    /**
     * The lookup always uses the "dialog_loading" tag that showLoadingDialog sets. It does nothing
     * when no such dialog is shown, as after refresh or load-more requests.
     */
    final void dismissLoadingDialog(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("dialog_loading");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        loadData(TYPE_REFRESH);
    }

    /**
     * With a network, every request kind starts at page 0 and also marks coupons read. Offline, it
     * shows a toast, stops the spinner and makes the retry text clickable. Only the initial load
     * hides the list behind the panel, so a refresh that finds no network keeps the items already
     * shown.
     */
    public void loadData(int type) {
        if (NetworkUtil.isNetworkAvailable()) {
            hasMore = true;
            noNetworkView.setVisibility(View.GONE);
            refreshView.setClickable(false);
            requestFanpiao(0, type);
            loadUnreadCoupon();
        } else {
            ToastUtil.show(getResources().getString(R.string.str_no_network));
            swipeRefreshLayout.setRefreshing(false);
            refreshView.setClickable(true);
            if (type == TYPE_INIT) {
                swipeRefreshLayout.setEnabled(false);
                noNetworkView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorHintView.setText("当前网络不可用\n请稍后重试");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // The retry text reruns the initial load, loading dialog included.
                loadData(TYPE_INIT);
                break;
            default:
                break;
        }
    }
}
