/*
 * Shows a list of entries that open other screens and a button that runs an Umeng update check.
 * Clicks from every entry arrive in onClick and are sorted by view id. Six entries open
 * BrowserActivity with one of the type constants in the "extra_more_type" extra, and one opens
 * RecommendRestaurantActivity. The update check shows a loading dialog under the tag "loading" and
 * installs a listener that dismisses the dialog and reports the result. onDestroy clears that
 * listener. The version label is filled once, in onCreate.
 */
package com.lorrivia.xiaozufan.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.lorrivia.xiaozufan.R;
import com.lorrivia.xiaozufan.common.NetworkUtil;
import com.lorrivia.xiaozufan.common.ToastUtil;
import com.lorrivia.xiaozufan.fragment.LoadDialogFragment;

/**
 * One listener instance is shared by every clickable entry set up in initViews, so adding an entry
 * needs both a setOnClickListener call there and a case in onClick.
 */
public class MoreInfoActivity extends BaseActivity implements View.OnClickListener {

    //>>>>>>>>>> 与Browser中跳转到activity中对应的type >>>>>>>>>>>>>

    public static final String GROUP_TYPE = "tuan";
    public static final String ABOUT_TYPE = "about";
    public static final String JOIN_TYPE = "join";
    public static final String CONTACT_TYPE = "contact";
    public static final String QUESTION_TYPE = "wenti";
    public static final String POINTS_TYPE = "jifen";

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
        setHomeAsUpEnabled(true);
        // initViews must run before showVersion, because showVersion writes to versionText, which
        // stays null until initViews assigns it.
        initViews();
        showVersion();
    }

    private void initViews() {
        findViewById(R.id.tv_group_reservation).setOnClickListener(this);
        findViewById(R.id.tv_point_prize).setOnClickListener(this);
        findViewById(R.id.tv_common_question).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);
        findViewById(R.id.tv_join_us).setOnClickListener(this);
        findViewById(R.id.tv_contact_us).setOnClickListener(this);
        findViewById(R.id.tv_recommend_restaurant).setOnClickListener(this);
        findViewById(R.id.tv_check_update).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.tv_version);
    }

    private void showVersion() {
        PackageManager pm = getPackageManager();
        if (pm != null) {
            // Starts empty so that if the package lookup throws, the label still shows its prefix
            // with nothing after it.
            String versionName = "";
            try {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // If versionName comes back null, string concatenation turns it into the text "null"
            // after the prefix.
            versionText.setText("当前版本" + versionName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is set through a static call and its anonymous class refers to this
        // activity, so clearing it keeps a late result from dismissing dialogs or showing toasts
        // for a destroyed screen.
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void showLoadingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag "loading" is the key dismissLoadingDialog searches for, so the two strings must
        // stay equal.
        LoadDialogFragment.newInstance("正在检查中...").show(fm, "loading");
    }

    final void dismissLoadingDialog() {
        DialogFragment loading = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("loading");
        // Null when no dialog was shown or it is already gone, so a result that arrives twice does
        // no harm.
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group_reservation:
                // The browser cases differ only in the type constant placed under
                // "extra_more_type".
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("extra_more_type", GROUP_TYPE);
                startActivity(intent);
                break;
            case R.id.tv_point_prize:
                Intent intent1 = new Intent(context, BrowserActivity.class);
                intent1.putExtra("extra_more_type", POINTS_TYPE);
                startActivity(intent1);
                break;
            case R.id.tv_common_question:
                Intent intent2 = new Intent(context, BrowserActivity.class);
                intent2.putExtra("extra_more_type", QUESTION_TYPE);
                startActivity(intent2);
                break;
            case R.id.tv_about_us:
                Intent intent3 = new Intent(context, BrowserActivity.class);
                intent3.putExtra("extra_more_type", ABOUT_TYPE);
                startActivity(intent3);
                break;
            case R.id.tv_join_us:
                Intent intent4 = new Intent(context, BrowserActivity.class);
                intent4.putExtra("extra_more_type", JOIN_TYPE);
                startActivity(intent4);
                break;
            case R.id.tv_contact_us:
                Intent intent5 = new Intent(context, BrowserActivity.class);
                intent5.putExtra("extra_more_type", CONTACT_TYPE);
                startActivity(intent5);
                break;
            case R.id.tv_recommend_restaurant:
                startActivity(new Intent(context, RecommendRestaurantActivity.class));
                break;
            case R.id.tv_check_update:
                // 强制更新
                if (NetworkUtil.isNetworkAvailable()) {
                    showLoadingDialog();
                    UmengUpdateAgent.forceUpdate(context);
                    // Auto popup is switched off so that the listener below decides what to show
                    // for each status.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.setDeltaUpdate(false);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            // The dialog is closed first for every status, including those that
                            // reach default and show no message.
                            dismissLoadingDialog();
                            switch (updateStatus) {
                                case 0: // has update
                                    UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                                    break;
                                case 1: // has no update
                                    ToastUtil.show("当前已是最新版本");
                                    break;
                                case 3: // time out
                                    ToastUtil.show("请求超时");
                                    break;
                                // Any other status only closes the loading dialog and gives the
                                // user no feedback.
                                default:
                                    break;
                            }
                        }
                    });
                } else {
                    ToastUtil.show(getString(R.string.str_no_network));
                }
                break;
            default:
        }
    }
}
