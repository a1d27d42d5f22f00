/*
 * Groups static helpers for number formatting, input checks, view tweaks, user-state prompts,
 * WeChat and Alipay payment launches, and device and network queries. Helpers that get no Context,
 * Activity or View argument obtain a Context through context(), which reads AppContext, so
 * AppContext.init must run before them. The only shared state is the lazily created WeChat API
 * object, which getWxApi guards with class-level synchronization and payWithWeChat uses.
 * startAliPay reports its result through EventHandler on the main thread.
 */
package com.lorrivia.xiaozufan.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alipay.sdk.app.PayTask;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.activity.AddDestinationActivity;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.model.FoodDetailDTO;
import com.lorrivia.xiaozufan.model.PayMoneyInfoDTO;
import com.lorrivia.xiaozufan.model.ShopDTO;
import com.lorrivia.xiaozufan.model.UserInfoDTO;
import com.lorrivia.xiaozufan.view.AfterPayDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 格式化, 校验, 支付和设备信息的工具方法
 */
public class FormatUtils {
    private static IWXAPI wxApi;

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    /*-----------------     数字    ----------------*/

    // 最多两位小数, 去掉末尾的 0
    public static String formatPrice(double value) {
        // Keeps at most two decimals and drops trailing zeros, e.g. 2.0 gives "2", 12.50 gives
        // "12.5" and 3.456 gives "3.46"; the decimal separator follows the default locale.
        return new DecimalFormat("0.##").format(value);
    }

    // 四舍五入到分
    public static double round(double value) {
        // Going through Double.toString keeps the short decimal form, so 2.675 rounds half-up to
        // 2.68, while new BigDecimal(2.675) would hold the exact binary value just below it and
        // give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // null 转为 ""
    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /*-----------------     校验    ----------------*/

    public static boolean isPhoneNumber(String phone) {
        // Needs exactly 11 digits with a leading 1; a 10-digit string, spaces or a +86 prefix all
        // fail.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    public static boolean isChineseName(String name) {
        // Accepts one or more characters from U+4E00 to U+9FA5 only, so an empty string, a space
        // or a middle dot fails.
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+$");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*-----------------     界面    ----------------*/

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // 防止连续点击
    public static void throttleClick(final View view) {
        // The view stays disabled for 500 ms and re-enables itself through a runnable posted to
        // the same view.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    // 当前任务中的 Activity 个数
    @SuppressWarnings("deprecation")
    public static int getActivityCount(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // Counts activities in the top running task only; no task gives 0.
        return tasks == null || tasks.isEmpty() ? 0 : tasks.get(0).numActivities;
    }

    // 会员等级图标 (drawable ic_level_v1 ...), 没有时为 0
    public static int getLevelIcon(String userLevel) {
        // Builds the drawable name from the lower-cased level, e.g. "V1" becomes ic_level_v1, and
        // a null level looks up ic_level_; getIdentifier returns 0 when no such drawable exists.
        return context().getResources().getIdentifier("ic_level_" + emptyIfNull(userLevel).toLowerCase(Locale.US),
                "drawable", context().getPackageName());
    }

    // 荤素配的搭配, 例如 "2荤1素"
    public static String describeHunsuCombination(ShopDTO shop, List<FoodDetailDTO> foods) {
        int hun = 0;
        int su = 0;
        if (foods != null) {
            for (FoodDetailDTO food : foods) {
                String cname = emptyIfNull(food.getCname());
                // The 荤 check runs first, so a category name containing both characters counts
                // once, as 荤. Names with neither character are not counted, and null foods give
                // "0荤0素".
                if (cname.contains("荤")) {
                    hun++;
                } else if (cname.contains("素")) {
                    su++;
                }
            }
        }
        return hun + "荤" + su + "素";
    }

    /*-----------------     用户    ----------------*/

    // 有未还的后付款时弹出提示, 返回 true 表示拦截
    public static boolean showCreditPayDialogIfNeeded(Activity activity) {
        // Looks up the cached user for the session's user id; if no user is found, nothing is
        // blocked and false is returned.
        UserInfoDTO user = UserInfoDao.getInstance().getById(UserSession.getInstance().getUserId());
        if (user != null && user.isNeed_pay_credit()) {
            AfterPayDialog dialog = new AfterPayDialog(activity);
            dialog.setPayDescription(user.getAfter_pay_credit(), user.getTname());
            dialog.show();
            return true;
        }
        return false;
    }

    // 地址已被删除时跳转到填写地址页面
    public static boolean isAddressDeleted(Activity activity) {
        UserInfoDTO user = UserInfoDao.getInstance().getById(UserSession.getInstance().getUserId());
        // Treats a missing cached user or a non-positive hid as a deleted address, shows a toast
        // and opens AddDestinationActivity.
        if (user == null || user.getHid() <= 0) {
            ToastUtil.show("您的地址已被删除，请重新填写");
            activity.startActivity(new Intent(activity, AddDestinationActivity.class));
            return true;
        }
        return false;
    }

    /*-----------------     支付    ----------------*/

    public static synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            // Created once from the stored context with a null app id; payWithWeChat registers the
            // id for each payment.
            wxApi = WXAPIFactory.createWXAPI(context(), null);
        }
        return wxApi;
    }

    // 微信支付, 结果由 WXPayEntryActivity 发出 payRes
    public static void payWithWeChat(PayMoneyInfoDTO info) {
        IWXAPI api = getWxApi();
        // Returns with a toast when WeChat is not installed, so no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show("您还没有安装微信，请先下载微信客户端");
            return;
        }
        // The app id is registered before sendReq, and every PayReq field comes straight from
        // info.
        api.registerApp(info.getAppid());
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }

    // 支付宝支付, 在子线程中调用, 结果在主线程发出 payRes(1, resultStatus, backInfo)
    public static void startAliPay(final Activity activity, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on this new thread rather
                // than the caller's; resultStatus and result are read from the returned map.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String resultStatus = result.get("resultStatus");
                final String backInfo = result.get("result");
                // Posting to the main looper delivers payRes on the UI thread with 1 as the first
                // argument.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventHandler.notifyEvent(EventHandler.Event.payRes, 1, resultStatus, backInfo);
                    }
                });
            }
        }).start();
    }

    /*-----------------     设备    ----------------*/

    public static class ScreenMetrics {
        private final int width;
        private final int height;

        public ScreenMetrics(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static ScreenMetrics getScreenMetrics() {
        // Resource display metrics can leave out system bars, whereas getRealScreenSize reads the
        // whole display through getRealMetrics.
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return new ScreenMetrics(dm.widthPixels, dm.heightPixels);
    }

    private static DisplayMetrics getRealMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static ScreenMetrics getRealScreenSize() {
        DisplayMetrics dm = getRealMetrics();
        return new ScreenMetrics(dm.widthPixels, dm.heightPixels);
    }

    public static double getScreenDiagonalInches() {
        DisplayMetrics dm = getRealMetrics();
        // Pixels divided by dots per inch give each side in inches, then Pythagoras gives the
        // diagonal, e.g. 1080/400 = 2.7 and 1920/400 = 4.8 give about 5.51.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    public static int getDensityDpi() {
        return context().getResources().getDisplayMetrics().densityDpi;
    }

    // 联网方式: 1 wap, 2 2g, 3 3g, 4 wifi, 0 无
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // The checks run in order: Wi-Fi wins first, then any extra info containing "wap", then
        // the mobile subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        String extra = info.getExtraInfo();
        if (extra != null && extra.toLowerCase(Locale.US).contains("wap")) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            // Any subtype not listed as 2G, including LTE or an unknown one, is reported as 3.
            default:
                return 3;
        }
    }

    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the application has no meta-data bundle or its own package cannot
            // be found.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
