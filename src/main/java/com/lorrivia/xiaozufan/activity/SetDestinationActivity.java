/*
 * Last registration step: the user enters a name and picks a building, unit and floor from
 * spinners whose options come from the group info for the session's group id. Submitting validates
 * these and sends RegisterTask with the phone and password passed in from the earlier step. It
 * then chains GetUserInfoTask and GetGroupInfoByHidTask to store the new user and group in the
 * session and the local DAOs. One "loading" dialog spans the whole chain and is dismissed wherever
 * the chain stops. onRegistered broadcasts the events that close the earlier registration screens.
 */
package com.lorrivia.xiaozufan.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.GetGroupInfoByHidTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.RegisterTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册第三步：填写姓名和送餐地址，提交注册
 */
public class SetDestinationActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput;
    private TextView addressText;
    private View floorSeparator, floorInfoLayout;
    private Spinner buildingSpinner, unitSpinner, floorSpinner;
    private TextView buildingSuffix, unitSuffix, floorSuffix;
    private EditText roomInput;
    private View registerButton;

    private ArrayAdapter<String> buildingAdapter, unitAdapter, floorAdapter;

    /**
     * phone and pwd are read once from the launching intent's extras and sent unchanged in the
     * register request.
     */
    String phone;
    String pwd;
    UserSession prefs = UserSession.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);
        setHomeAsUpEnabled(true);
        initViews();
        initData();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        floorSeparator = findViewById(R.id.v_floor_separate);
        floorInfoLayout = findViewById(R.id.ll_floor_info);
        buildingSpinner = (Spinner) findViewById(R.id.sp_building);
        buildingSuffix = (TextView) findViewById(R.id.tv_suffix_building);
        unitSpinner = (Spinner) findViewById(R.id.sp_unit);
        unitSuffix = (TextView) findViewById(R.id.tv_suffix_unit);
        floorSpinner = (Spinner) findViewById(R.id.sp_floor);
        floorSuffix = (TextView) findViewById(R.id.tv_suffix_floor);
        roomInput = (EditText) findViewById(R.id.et_room);
        registerButton = findViewById(R.id.bt_register);
    }

    private void initData() {
        phone = getIntent().getStringExtra("extra_phone");
        pwd = getIntent().getStringExtra("extra_pwd");
        registerButton.setOnClickListener(this);

        // The adapters start empty so the spinners are wired before any group info arrives;
        // fillGroupInfo fills them later.
        buildingAdapter = newSpinnerAdapter(buildingSpinner);
        unitAdapter = newSpinnerAdapter(unitSpinner);
        floorAdapter = newSpinnerAdapter(floorSpinner);

        long hostId = prefs.getGroupId();
        if (NetworkUtil.isNetworkAvailable()) {
            // With no group id above zero nothing is loaded and the adapters stay empty.
            // selected() then returns an empty string for each spinner, so registration goes out
            // with empty building, unit and floor.
            if (hostId > 0) {
                showLoading("加载中...");
                new GetGroupInfoByHidTask(requestQueue, hostId, new TaskCallback<GroupInfoDTO>() {
                    @Override
                    public void success(GroupInfoDTO dto) {
                        dismissLoading();
                        // A null group reply only dismisses the dialog and leaves the address and
                        // spinners empty.
                        if (dto != null) {
                            fillGroupInfo(dto);
                        }
                    }

                    @Override
                    public void fail(GroupInfoDTO dto) {
                        dismissLoading();
                    }
                });
            }
        } else {
            ToastUtil.show(getString(R.string.str_no_network));
        }
    }

    /**
     * Each adapter is backed by its own ArrayList, which is mutable, so fillSpinner can clear and
     * add to it; a fixed-size list from Arrays.asList would throw on those calls.
     */
    private ArrayAdapter<String> newSpinnerAdapter(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return adapter;
    }

    final void fillGroupInfo(GroupInfoDTO groupInfo) {
        addressText.setText(FormatUtils.emptyIfNull(groupInfo.getDashaName()));
        String buildings = groupInfo.getJihao();
        String units = groupInfo.getDanyuan();
        String floors = groupInfo.getFloor();
        // When all three option strings are empty the whole floor section is hidden. The adapters
        // stay empty, and selected() yields "" for each.
        if (TextUtils.isEmpty(buildings) && TextUtils.isEmpty(units) && TextUtils.isEmpty(floors)) {
            floorSeparator.setVisibility(View.GONE);
            floorInfoLayout.setVisibility(View.GONE);
            return;
        }
        floorSeparator.setVisibility(View.VISIBLE);
        floorInfoLayout.setVisibility(View.VISIBLE);
        fillSpinner(buildingSpinner, buildingSuffix, buildingAdapter, buildings, groupInfo.getF1());
        fillSpinner(unitSpinner, unitSuffix, unitAdapter, units, groupInfo.getF2());
        // Floor passes null as its label, so its suffix keeps the text from the layout; the
        // building and unit suffixes come from f1 and f2.
        fillSpinner(floorSpinner, floorSuffix, floorAdapter, floors, null);
    }

    // 可选项为空时隐藏；第一项 "?" 表示未选择
    private void fillSpinner(Spinner spinner, TextView suffix, ArrayAdapter<String> adapter, String values, String label) {
        if (TextUtils.isEmpty(values)) {
            spinner.setVisibility(View.GONE);
            suffix.setVisibility(View.GONE);
            return;
        }
        spinner.setVisibility(View.VISIBLE);
        suffix.setVisibility(View.VISIBLE);
        if (label != null) {
            suffix.setText(label);
        }
        // Clearing first makes a repeat call replace the options instead of appending to them.
        adapter.clear();
        List<String> items = new ArrayList<String>();
        items.add("?");
        // The string is split on commas without trimming, so "A, B" gives "?", "A", " B". Position
        // 0 is selected by default, and selected() trims " B" back to "B".
        items.addAll(Arrays.asList(values.split(",")));
        adapter.addAll(items);
    }

    private void showLoading(String message) {
        FragmentManager fm = getSupportFragmentManager();
        LoadDialogFragment.newInstance(message).show(fm, "loading");
    }

    final void dismissLoading() {
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading");
        if (f != null) {
            f.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != registerButton) {
            return;
        }
        // Checks run in order: network, name format, name length, then each spinner. The first
        // failure shows its toast and stops the submit.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(getString(R.string.str_no_network));
            return;
        }
        String name = nameInput.getText().toString().trim();
        if (!FormatUtils.isChineseName(name)) {
            ToastUtil.show("姓名格式错误");
            return;
        }
        // Counts Java chars after trimming: a three-character name passes, and a single character
        // or one of six is rejected.
        if (name.length() < 2 || name.length() > 5) {
            ToastUtil.show("姓名只能是2到5个字符");
            return;
        }
        String building = selected(buildingSpinner);
        String unit = selected(unitSpinner);
        String floor = selected(floorSpinner);
        // "?" means the spinner is still on its placeholder; a hidden or empty spinner returns ""
        // and passes these checks.
        if ("?".equals(building)) {
            ToastUtil.show("请选择大厦信息");
            return;
        }
        if ("?".equals(unit)) {
            ToastUtil.show("请选择单元信息");
            return;
        }
        if ("?".equals(floor)) {
            ToastUtil.show("请选择楼层信息");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pwd);
        params.put("name", name);
        // The same name is sent under both "name" and "tname".
        params.put("tname", name);
        // The group id is sent as text, so an id of 0 becomes "0".
        params.put("host_id", "" + prefs.getGroupId());
        params.put("building", building);
        params.put("unit", unit);
        params.put("floor", floor);
        params.put("address", roomInput.getText().toString().trim());
        showLoading("正在注册...");
        new RegisterTask(requestQueue, params, new TaskCallback<RegisterTask.ResUserIdDTO>() {
            @Override
            public void success(RegisterTask.ResUserIdDTO dto) {
                if (dto != null && dto.getResultNum() == 200) {
                    // On success the dialog stays up, because fetchUser continues the chain and
                    // dismisses it later.
                    fetchUser(dto.getResponse().getUserId());
                } else {
                    dismissLoading();
                    if (dto != null) {
                        ToastUtil.show(FormatUtils.emptyIfNull(dto.getResultMessage()));
                    }
                }
            }

            @Override
            public void fail(RegisterTask.ResUserIdDTO dto) {
                dismissLoading();
            }
        });
    }

    /**
     * Returns "" for a hidden or empty spinner so that field counts as answered; otherwise it
     * returns the trimmed text of the selected item.
     */
    private String selected(Spinner spinner) {
        if (spinner.getVisibility() == View.VISIBLE && spinner.getCount() > 0) {
            return spinner.getSelectedItem().toString().trim();
        }
        return "";
    }

    /**
     * Reached only after the account was created. A failed or incomplete user lookup just
     * dismisses the dialog and leaves this screen open.
     */
    final void fetchUser(long userId) {
        GetUserInfoTask.findByUserId(requestQueue, userId, new TaskCallback<GetUserInfoTask.ResUserInfoDTO>() {
            @Override
            public void success(GetUserInfoTask.ResUserInfoDTO dto) {
                if (dto == null || dto.getResultNum() != 200 || dto.getResponse() == null
                        || dto.getResponse().getUser() == null) {
                    dismissLoading();
                    return;
                }
                final UserInfoDTO user = dto.getResponse().getUser();
                // The session user id and login state are set before the group request, so the
                // user is signed in even if that request fails.
                prefs.setUserId(user.getId());
                prefs.setLoginState(1);
                UserInfoDao.getInstance().insert(user);
                // Looks the group up by the user's own hid rather than the session group id.
                new GetGroupInfoByHidTask(requestQueue, user.getHid(), new TaskCallback<GroupInfoDTO>() {
                    @Override
                    public void success(GroupInfoDTO group) {
                        if (group != null) {
                            GroupInfoDao.getInstance().insert(group);
                            prefs.setGroupId(group.getId());
                            prefs.setGroupName(group.getGroupName());
                        }
                        // Both success and failure reach onRegistered; a null or failed group
                        // reply only skips the group save and the session group fields.
                        onRegistered(user);
                    }

                    @Override
                    public void fail(GroupInfoDTO group) {
                        onRegistered(user);
                    }
                });
            }

            @Override
            public void fail(GetUserInfoTask.ResUserInfoDTO dto) {
                dismissLoading();
            }
        });
    }

    /**
     * Ends the chain by dismissing the dialog and closing this screen. Before that it broadcasts
     * updateUserInfo with the new user and registerSuccess, which RegisterInputPhoneActivity
     * finishes on. It also broadcasts addAddress with the argument "finish".
     */
    final void onRegistered(UserInfoDTO user) {
        dismissLoading();
        ToastUtil.show("注册成功");
        EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, user);
        // 关闭注册、登录和填写地址的界面
        EventHandler.notifyEvent(EventHandler.Event.registerSuccess);
        EventHandler.notifyEvent(EventHandler.Event.addAddress, "finish");
        finish();
    }
}
