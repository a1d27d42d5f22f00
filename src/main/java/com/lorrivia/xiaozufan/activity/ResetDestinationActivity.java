/*
 * Lets a signed-in user change their name, group and delivery spot (building, unit, floor, room)
 * and submit the change to the server. onCreate reads the user from the intent, looks up that
 * user's cached group and binds it in MODE_INIT. Binding fills the spinners from the group's comma
 * lists and preselects the user's saved values. Choosing another group goes through
 * SwitchGroupActivity and onActivityResult, which fetches the full group by id and rebinds it in
 * MODE_REFRESH. The update button checks the spinners and sends ChangeUserInfoTask; on an "ok"
 * reply it writes the new values into userInfo and the caches, then finishes. The fields userInfo
 * and group are read and replaced across all of these steps.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.FormatUtils;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.common.UserSession;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;
import com.lorrivia.xiaozufan.model.GroupInfoDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.task.ChangeUserInfoTask;
import com.lorrivia.xiaozufan.task.GetGroupInfoByHidTask;
import com.lorrivia.xiaozufan.task.GetUserInfoTask;
import com.lorrivia.xiaozufan.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResetDestinationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bind modes. MODE_INIT fills the name and room edits and preselects the user's saved spinner
     * values. MODE_REFRESH is used after a group switch: it leaves the edits alone and moves the
     * spinners back to the "?" placeholder at position 0.
     */
    private static final int MODE_INIT = 1;
    private static final int MODE_REFRESH = 2;

    private EditText etName;
    private TextView groupNameView;
    private TextView destinationView;
    private View floorSeparator;
    private LinearLayout floorInfoLayout;
    EditText roomEdit;
    private Spinner buildingSpinner;
    private TextView buildingSuffixView;
    private Spinner unitSpinner;
    private TextView unitSuffixView;
    private Spinner floorSpinner;
    private TextView floorSuffixView;

    /**
     * User being edited, taken from the "extra_user_info" intent extra; onClick changes and stores
     * it after a successful update.
     */
    UserInfoDTO userInfo;
    /**
     * The adapters start empty and are cleared and refilled by bindDestinationFields each time a
     * group is bound.
     */
    private ArrayAdapter<String> buildingAdapter;
    private ArrayAdapter<String> unitAdapter;
    private ArrayAdapter<String> floorAdapter;
    /**
     * Selected group. It starts as the user's cached group and is replaced by the fetched group
     * after a switch; while it is null, the update is refused.
     */
    GroupInfoDTO group;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_destination);

        setHomeAsUpEnabled(true);

        // initViews must run first, because initData attaches adapters to the spinners that
        // initViews looks up.
        initViews();
        initData();
    }

    private void initViews() {
        this.etName = (EditText) findViewById(R.id.et_name);
        this.groupNameView = (TextView) findViewById(R.id.tv_group_name);
        this.destinationView = (TextView) findViewById(R.id.tv_destination);
        this.floorSeparator = findViewById(R.id.v_floor_separate);
        this.floorInfoLayout = (LinearLayout) findViewById(R.id.ll_floor_info);
        this.roomEdit = (EditText) findViewById(R.id.et_room);
        this.buildingSpinner = (Spinner) findViewById(R.id.sp_building);
        this.buildingSuffixView = (TextView) findViewById(R.id.tv_suffix_building);
        this.unitSpinner = (Spinner) findViewById(R.id.sp_unit);
        this.unitSuffixView = (TextView) findViewById(R.id.tv_suffix_unit);
        this.floorSpinner = (Spinner) findViewById(R.id.sp_floor);
        this.floorSuffixView = (TextView) findViewById(R.id.tv_suffix_floor);

        findViewById(R.id.ll_change_group).setOnClickListener(this);
        findViewById(R.id.bt_update).setOnClickListener(this);
    }

    private void initData() {
        userInfo = (UserInfoDTO) this.getIntent().getSerializableExtra("extra_user_info");

        buildingAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        buildingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        buildingSpinner.setAdapter(buildingAdapter);

        unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        floorAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_xzf, new ArrayList<String>());
        floorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(floorAdapter);

        // With no user there is no group id to look up, so group stays null and bindGroup fills
        // nothing.
        if (userInfo != null) {
            group = GroupInfoDao.getInstance().getById(userInfo.getHid());
        }
        bindGroup(group, MODE_INIT);
    }

    /**
     * Shows a group together with the user's current choices. userInfo must be non-null whenever
     * group is non-null, because its getters are called in that branch.
     */
    final void bindGroup(GroupInfoDTO group, int mode) {
        String name = null;
        String building = null;
        String unit = null;
        String floor = null;
        if (group != null) {
            String groupName = group.getGroupName();
            groupName = groupName == null ? "" : groupName;
            this.groupNameView.setText(groupName);

            name = userInfo.getTname();
            name = FormatUtils.emptyIfNull(name);
            building = FormatUtils.emptyIfNull(userInfo.getJihao());
            unit = FormatUtils.emptyIfNull(userInfo.getDanyuan());
            floor = FormatUtils.emptyIfNull(userInfo.getFloor());
            String room = FormatUtils.emptyIfNull(userInfo.getRoom());
            // Only the first bind fills the edits and puts the name cursor at the end; a refresh
            // keeps what has been typed.
            if (mode == MODE_INIT) {
                etName.setText(FormatUtils.emptyIfNull(name));
                etName.setSelection(FormatUtils.emptyIfNull(name).length());
                roomEdit.setText(room);
            }
        }
        // Must run before the selections below: it rebuilds the adapters, and getPosition can only
        // find the user's values in the new lists.
        bindDestinationFields(group);

        // In MODE_INIT the saved building is looked up by equals. For example, saved "B" against
        // ["?", "A", "B"] selects index 2, and a value the list lacks changes nothing. In
        // MODE_REFRESH the spinner goes back to "?". Both branches run only when the user has a
        // saved building.
        if (!TextUtils.isEmpty(building)) {
            if (mode == MODE_INIT) {
                int index = buildingAdapter.getPosition(building);
                if (index != -1) {
                    buildingSpinner.setSelection(index, true);
                }
            } else {
                buildingSpinner.setSelection(0, true);
            }
        }
        // Same rule as for the building, applied to the user's saved unit.
        if (!TextUtils.isEmpty(unit)) {
            if (mode == MODE_INIT) {
                int index = unitAdapter.getPosition(unit);
                if (index != -1) {
                    unitSpinner.setSelection(index, true);
                }
            } else {
                unitSpinner.setSelection(0, true);
            }
        }
        // Same rule again, applied to the user's saved floor.
        if (!TextUtils.isEmpty(floor)) {
            if (mode == MODE_INIT) {
                int index = floorAdapter.getPosition(floor);
                if (index != -1) {
                    floorSpinner.setSelection(index, true);
                }
            } else {
                floorSpinner.setSelection(0, true);
            }
        }
    }

    /**
     * Sets the destination and group names and rebuilds the three spinner lists from the group's
     * comma-separated fields. A null group returns at once and leaves the views and adapters
     * unchanged.
     */
    private void bindDestinationFields(final GroupInfoDTO group) {
        if (group == null) {
            return;
        }

        // 第一行信息
        String desName = group.getDashaName();
        String groupName = group.getGroupName();
        desName = desName == null ? "" : desName;
        groupName = groupName == null ? "" : groupName;
        this.destinationView.setText(desName);
        this.groupNameView.setText(groupName);
        // 第二行信息
        String f1 = group.getF1();
        String f2 = group.getF2();
        String jihao = group.getJihao();
        String danyuan = group.getDanyuan();
        String floor = group.getFloor();
        // An empty or null field means the group has no such level, so its spinner and suffix are
        // hidden below.
        boolean noBuilding = TextUtils.isEmpty(jihao);
        boolean noUnit = TextUtils.isEmpty(danyuan);
        boolean noFloor = TextUtils.isEmpty(floor);
        // a list the new group lacks must not keep the old group's entries
        buildingAdapter.clear();
        unitAdapter.clear();
        floorAdapter.clear();
        // When all three levels are missing, the whole floor row and its separator are hidden.
        if (noBuilding && noUnit && noFloor) {
            this.floorSeparator.setVisibility(View.GONE);
            this.floorInfoLayout.setVisibility(View.GONE);
        } else {
            this.floorSeparator.setVisibility(View.VISIBLE);
            this.floorInfoLayout.setVisibility(View.VISIBLE);
            // "?" is the leading placeholder entry meaning nothing selected yet
            if (noBuilding) {
                this.buildingSpinner.setVisibility(View.GONE);
                this.buildingSuffixView.setVisibility(View.GONE);
            } else {
                this.buildingSpinner.setVisibility(View.VISIBLE);
                this.buildingSuffixView.setVisibility(View.VISIBLE);
                // f1 is the label shown after the building spinner and f2 the label after the unit
                // spinner; the floor suffix text is not set here.
                this.buildingSuffixView.setText(FormatUtils.emptyIfNull(f1));
                List<String> builds = new ArrayList<String>();
                builds.add("?");
                // For example, jihao "A,B,C" gives ["?", "A", "B", "C"]. String.split keeps empty
                // pieces between commas, as in "A,,B", but drops trailing ones.
                builds.addAll(Arrays.asList(jihao.split(",")));
                buildingAdapter.addAll(builds);
            }
            if (noUnit) {
                this.unitSpinner.setVisibility(View.GONE);
                this.unitSuffixView.setVisibility(View.GONE);
            } else {
                this.unitSpinner.setVisibility(View.VISIBLE);
                this.unitSuffixView.setVisibility(View.VISIBLE);
                this.unitSuffixView.setText(FormatUtils.emptyIfNull(f2));
                List<String> units = new ArrayList<String>();
                units.add("?");
                units.addAll(Arrays.asList(danyuan.split(",")));
                unitAdapter.addAll(units);
            }
            if (noFloor) {
                this.floorSpinner.setVisibility(View.GONE);
                this.floorSuffixView.setVisibility(View.GONE);
            } else {
                this.floorSpinner.setVisibility(View.VISIBLE);
                this.floorSuffixView.setVisibility(View.VISIBLE);
                List<String> floors = new ArrayList<String>();
                floors.add("?");
                floors.addAll(Arrays.asList(floor.split(",")));
                floorAdapter.addAll(floors);
            }
        }
    }

    /**
     * Shows a LoadDialogFragment under the tag "loading"; hideLoading uses the same tag to find
     * and dismiss it.
     */
    private void showLoading(final String text) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = LoadDialogFragment.newInstance(text);
        df.show(fm, "loading");
    }

    /**
     * Does nothing when no fragment is registered under "loading".
     */
    final void hideLoading() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = (DialogFragment) fm.findFragmentByTag("loading");
        if (df != null) {
            df.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reset_destination, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored.
        if (data != null) {
            switch (requestCode) {
                // 10001 is the request code onClick uses to start SwitchGroupActivity.
                case 10001:
                    GroupInfoDTO g = (GroupInfoDTO) data.getSerializableExtra("extra_group");
                    if (g != null) {
                        showLoading("正在加载中...");
                        // Only the id of the returned group is used; the group that gets shown and
                        // submitted is the one fetched by that id.
                        new GetGroupInfoByHidTask(requestQueue, g.getId(), new TaskCallback<GroupInfoDTO>() {
                            @Override
                            public void success(GroupInfoDTO group) {
                                if (group != null) {
                                        // Stored before binding so that a later update submits
                                        // this group's id.
                                        ResetDestinationActivity.this.group = group;
                                        bindGroup(group, MODE_REFRESH);
                                        // MODE_REFRESH leaves the edits untouched, so the room is
                                        // cleared here explicitly.
                                        roomEdit.setText("");
                                } else {
                                    ToastUtil.show("没有找到小组信息");
                                }
                                // The dialog is dismissed on every callback path, including when
                                // the group is not found and in fail.
                                hideLoading();
                            }

                            @Override
                            public void fail(GroupInfoDTO group) {
                                hideLoading();
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ll_change_group:
                Intent intent = new Intent(context, SwitchGroupActivity.class);
                startActivityForResult(intent, 10001);
                break;
            case R.id.bt_update:
                // group is null only when no cached group was found and none has been picked
                // since.
                if (group == null) {
                    ToastUtil.show("请选择小组");
                    return;
                }
                final String newName = etName.getText().toString().trim();
                String building = null;
                // getCount() is 0 when the group has no building list, which leaves the value
                // null. A selection still on "?" stops the update with a prompt. Any exception
                // while reading the spinner is swallowed and also leaves the value null.
                try {
                    if (buildingSpinner.getCount() > 0) {
                        building = buildingSpinner.getSelectedItem().toString().trim();
                        if ("?".equals(building)) {
                            ToastUtil.show("请选择大厦信息");
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                // Same check for the unit spinner.
                String unit = null;
                try {
                    if (unitSpinner.getCount() > 0) {
                        unit = unitSpinner.getSelectedItem().toString().trim();
                        if ("?".equals(unit)) {
                            ToastUtil.show("请选择单元信息");
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                // Same check for the floor spinner.
                String floor = null;
                try {
                    if (floorSpinner.getCount() > 0) {
                        floor = floorSpinner.getSelectedItem().toString().trim();
                        if ("?".equals(floor)) {
                            ToastUtil.show("请选择楼层信息");
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                final String room = roomEdit.getText().toString().trim();

                if ("?".equals(building)) {
                    building = "";
                }
                if ("?".equals(unit)) {
                    unit = "";
                }
                if ("?".equals(floor)) {
                    floor = "";
                }

                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show(getString(R.string.str_no_network));
                    return;
                }

                showLoading("正在提交中...");
                // Final copies let the callback read the values that were submitted.
                final String fBuilding = building;
                final String fUnit = unit;
                final String fFloor = floor;
                // Null values are sent as empty strings, so a hidden spinner submits an empty
                // building, unit or floor.
                new ChangeUserInfoTask.Builder(requestQueue)
                        .setLoginUserId(userInfo.getId())
                        .setGroupId(group.getId())
                        .setUserName(FormatUtils.emptyIfNull(newName))
                        .setJihao(FormatUtils.emptyIfNull(building))
                        .setDanyuan(FormatUtils.emptyIfNull(unit))
                        .setFloor(FormatUtils.emptyIfNull(floor))
                        .setRoom(FormatUtils.emptyIfNull(room))
                        .build(new TaskCallback<ChangeUserInfoTask.ResDTO>() {
                            @Override
                            public void success(ChangeUserInfoTask.ResDTO res) {
                                hideLoading();
                                // A missing reply or a result number other than 200 shows a
                                // failure toast. A 200 reply whose result is not "ok" (compared
                                // ignoring case) shows nothing and keeps the screen open.
                                if (res == null ||
                                        res.getResultNum() != 200) {
                                    ToastUtil.show("更新失败");
                                    return;
                                }
                                if ("ok".equalsIgnoreCase(res.getResponse().getResult())) {
                                    ToastUtil.show("更新成功");
                                    // An empty name, building, unit or floor keeps the user's old
                                    // value. Room and group id are always overwritten, so an empty
                                    // room clears the stored one.
                                    if (!TextUtils.isEmpty(newName)) {
                                        userInfo.setTname(newName);
                                    }
                                    if (!TextUtils.isEmpty(fBuilding)) {
                                        userInfo.setJihao(fBuilding);
                                    }
                                    if (!TextUtils.isEmpty(fUnit)) {
                                        userInfo.setDanyuan(fUnit);
                                    }
                                    if (!TextUtils.isEmpty(fFloor)) {
                                        userInfo.setFloor(fFloor);
                                    }
                                    userInfo.setRoom(room);
                                    userInfo.setHid(group.getId());

                                    // The caches are written and updateUserInfo listeners are
                                    // notified before the session user is refreshed from the
                                    // server. finish closes the screen only on this success path.
                                    UserInfoDao.getInstance().insert(userInfo);
                                    GroupInfoDao.getInstance().insert(group);
                                    EventHandler.notifyEvent(EventHandler.Event.updateUserInfo, userInfo);
                                    UserInfoDao.getInstance().update(userInfo);
                                    GetUserInfoTask.refresh(UserSession.getInstance().getUserId());
                                    finish();
                                }
                            }

                            @Override
                            public void fail(ChangeUserInfoTask.ResDTO res) {
                                // On failure only the dialog is removed, and the form keeps what
                                // was entered.
                                hideLoading();
                            }
                        });
                break;
        }
    }
}
