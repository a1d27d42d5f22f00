// Stand-in for the Umeng analytics SDK's MobclickAgent. Records nothing outside the app: events and
// page visits only go to the debug log when debug mode is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        // the stand-in collects no crash reports
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    private static void log(String text) {
        if (debugMode) {
            Log.d(TAG, text);
        }
    }
}
