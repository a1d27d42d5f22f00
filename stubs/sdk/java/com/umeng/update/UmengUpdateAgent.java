// Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any registry). It asks no server:
// there is an update only when the system property umeng.update.versionCode names a version code newer
// than the app's own; the answer reaches the listener on the main thread, after the caller has set it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final String VERSION_CODE_PROPERTY = "umeng.update.versionCode";

    private static UmengUpdateListener updateListener;
    private static boolean updateAutoPopup = true;

    public static void forceUpdate(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = check(context);
                if (updateListener != null) {
                    updateListener.onUpdateReturned(response.hasUpdate ? 0 : 1, response);
                } else if (response.hasUpdate && updateAutoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setDeltaUpdate(boolean delta) {
        // the stand-in downloads nothing, whole or delta
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本号: " + response.version)
                .setPositiveButton("知道了", null)
                .show();
    }

    private static UpdateResponse check(Context context) {
        String newest = System.getProperty(VERSION_CODE_PROPERTY);
        if (newest == null) {
            return new UpdateResponse(false, null);
        }
        try {
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return new UpdateResponse(Integer.parseInt(newest.trim()) > current, newest.trim());
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return new UpdateResponse(false, null);
        }
    }
}
