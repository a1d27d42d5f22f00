package com.lorrivia.xiaozufan.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.adapter.GroupListAdapter;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.JsonParser;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.GroupTempDTO;
import com.lorrivia.xiaozufan.model.SampleGroupInfoDTO;
import com.lorrivia.xiaozufan.task.GetGroupInfoByKeywordTask;
import com.lorrivia.xiaozufan.task.GetGroupInfoByLocationTask;
import com.lorrivia.xiaozufan.task.TaskCallback;
import com.lorrivia.xiaozufan.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SwitchGroupActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayout locationLayout;
    TextView locationText;
    View separateView;
    private View fastGotoGroupView;
    LinearLayout loadingLayout;
    TextView descriptionText;
    View refreshView;

    private String fromWhere;

    private LinearLayoutManager layoutManager;
    GroupListAdapter groupAdapter;
    SearchView searchView;
    List<GroupInfoDTO> groups;

    private LocationClient locationClient;

    TaskCallback<GetGroupInfoByLocationTask.ResGroupByLocationDTO> locationCallback = new TaskCallback<GetGroupInfoByLocationTask.ResGroupByLocationDTO>() {
        @Override
        public void success(GetGroupInfoByLocationTask.ResGroupByLocationDTO result) {
            if (result != null && result.getResponse() != null && result.getResponse().getHost() != null && result.getResponse().getHost().getData() != null && result.getResponse().getHost().getData().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);

                List<GroupTempDTO> groupList = result.getResponse().getHost().getData();

                groups.clear();
                groups.addAll(convertGroupList(groupList));

                groupAdapter.reset();
            } else {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText("您附近还没有小组，乐享餐会尽全力覆盖");
            }
        }
        @Override
        public void fail(GetGroupInfoByLocationTask.ResGroupByLocationDTO result) {
        }
    };

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            locating = false;
            refreshView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            if (bdLocation == null) {
                return ;
            }
            int locationType = bdLocation.getLocType();
            if (locationType != 161 && locationType != 61) {
                locationText.setText("定位失败");
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText("暂时无法获取位置信息");
            } else {
                if (bdLocation.getLocType() == 161) {
                    String address = bdLocation.getAddrStr();
                    if (TextUtils.isEmpty(address)) {
                        address = "定位查找附近小组";
                    }
                    locationText.setText(address);
                }
                // 发送根据经纬度获取附近小组请求
                new GetGroupInfoByLocationTask(requestQueue, bdLocation.getLongitude(), bdLocation.getLatitude(), locationCallback);
            }

        }
    };
    boolean locating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_group);
        setHomeAsUpEnabled(true);
        if (UserSession.getInstance().getGroupId() > 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        initView();
        initData();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_group);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        locationText = (TextView) findViewById(R.id.tv_location);
        separateView = findViewById(R.id.v_separate_1);
        fastGotoGroupView = findViewById(R.id.tv_fast_goto_group);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        refreshView = findViewById(R.id.iv_refresh);
    }

    private void initData() {
        fromWhere = getIntent().getStringExtra("extra_from_where");

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration());

        groupAdapter = new GroupListAdapter(fromWhere);

        groups = groupAdapter.getGroups();
        recyclerView.setAdapter(groupAdapter);

        locationLayout.setOnClickListener(this);

        loadCachedGroups();

        initLocation();

        // 第一次进入 切换小组页面的时候，需要定位
        if (UserSession.getInstance().getGroupId() == 0) {
            startLocating();
        }
    }

    private void loadCachedGroups() {
        String cachedGroups = UserSession.getInstance().getRecentGroups();

        if (!TextUtils.isEmpty(cachedGroups)) {
            fastGotoGroupView.setVisibility(View.VISIBLE);
            List<SampleGroupInfoDTO> cached = JsonParser.parseList(new String(android.util.Base64.decode(cachedGroups.getBytes(), android.util.Base64.DEFAULT)), SampleGroupInfoDTO.class);

            List<GroupInfoDTO>  tempGroups = new ArrayList<>();
            // 显示缓存的小组
            for (SampleGroupInfoDTO sample : cached) {
                GroupInfoDTO group = new GroupInfoDTO();
                group.setId(sample.getGroupId());
                group.setGroupName(sample.getGroupName());

                tempGroups.add(group);
            }

            groups.clear();
            groups.addAll(tempGroups);
            groupAdapter.reset();
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            fastGotoGroupView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_switch_group, menu);
        setupSearchView(menu.findItem(R.id.action_search));
        setupSearchListeners();
        return true;
    }

    private void setupSearchView(MenuItem searchItem) {
        String searchHint = "  搜索大厦、小组";

        SpannableString ss = new SpannableString(searchHint);
        Drawable d = getResources().getDrawable(R.drawable.ic_action_search);
        int size = FormatUtils.dpToPx(16.0F);
        d.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSubmitButtonEnabled(true);

        ImageView searchButton = ((ImageView)searchView.findViewById(R.id.search_go_btn));
        searchButton.setImageResource(R.drawable.ic_action_search);

        searchView.setQueryHint(ss);
        searchView.setIconified(false);

        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (null != searchPlate) {
            searchPlate.setBackgroundResource(R.drawable.ic_input);
            searchPlate.setPadding(0, 0, 0, 0);
        }

        searchView.getChildCount();

        SearchView.SearchAutoComplete autoComp = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if(autoComp != null) {
            autoComp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            autoComp.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    private void setupSearchListeners() {
        if (null != searchView) {

            final View closeButton = searchView.findViewById(R.id.search_close_btn);

            if (null != closeButton) {
                closeButton.setVisibility(View.GONE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setQuery("", false);
                    }
                });
            }
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    finish();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (!TextUtils.isEmpty(query.trim())) {
                        //进行查询
                        searchGroups(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (TextUtils.isEmpty(newText)) {
                        if (null != closeButton) {
                            closeButton.setVisibility(View.GONE);
                        }
                        locationLayout.setVisibility(View.VISIBLE);
                        separateView.setVisibility(View.VISIBLE);
                    } else {
                        searchGroups(newText);
                    }
                    return false;
                }
            });
        }

    }

    private void searchGroups(final String query) {
        if (NetworkUtil.isNetworkAvailable()) {
            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.GONE);
            separateView.setVisibility(View.GONE);
            fastGotoGroupView.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);

            new GetGroupInfoByKeywordTask(requestQueue, query.trim(), new TaskCallback<GetGroupInfoByKeywordTask.ResGroupByKeywordDTO>() {

                @Override
                public void success(GetGroupInfoByKeywordTask.ResGroupByKeywordDTO result) {
                    if (!query.equals(searchView.getQuery().toString())) {
                        return; // 较早的查询, 输入已经变了
                    }
                    loadingLayout.setVisibility(View.GONE);
                    if (result != null
                            && result.getResponse() != null
                            && result.getResponse().getHost() != null
                            && result.getResponse().getHost().size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);

                        List<GroupTempDTO> groupList = result.getResponse().getHost();

                        groups.clear();
                        groups.addAll(convertGroupList(groupList));

                        groupAdapter.reset();
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        descriptionText.setVisibility(View.VISIBLE);
                        descriptionText.setText("暂时还没有找到 “" + query.trim() + "” 相关的小组");
                    }
                }

                @Override
                public void fail(GetGroupInfoByKeywordTask.ResGroupByKeywordDTO result) {
                    if (!query.equals(searchView.getQuery().toString())) {
                        return;
                    }
                    loadingLayout.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText("暂时还没有找到" + query.trim() + "相关的小组");
                }
            });
        }
    }



    private List<GroupInfoDTO> convertGroupList(List<GroupTempDTO> mGroups) {
        List<GroupInfoDTO> result = null;
        if (mGroups == null || mGroups.size() == 0) {
            return result;
        }
        result = new ArrayList<>();
        for (GroupTempDTO group : mGroups) {
            result.add(convertGroup(group));
        }
        return result;
    }

    private GroupInfoDTO convertGroup(GroupTempDTO group) {
        GroupInfoDTO g = new GroupInfoDTO();
        g.setId(group.getId());
        g.setAddress(group.getAddress());
        g.setGroupName(group.getName());
        g.setSub(group.getSub());
        g.setDistanceM(group.getDistance());

        return g;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();

        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 返回百度经纬度坐标
        option.setCoorType("bd09ll");

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setScanSpan(2000);

        locationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
        locationListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_location:
            FormatUtils.hideSoftInput(v);
            relocate();
            break;
        }
    }

    private void relocate() {
        if (NetworkUtil.isNetworkAvailable()) {
            startLocating();
        } else {
            ToastUtil.show(getString(R.string.str_no_network));
        }
    }

    private void startLocating() {
        if (locationClient != null && !locating) {
            locating = true;
            locationClient.start();

            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            separateView.setVisibility(View.VISIBLE);
            fastGotoGroupView.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);

            locationText.setText("正在定位...");
            refreshView.setVisibility(View.GONE);
        }
    }
}
