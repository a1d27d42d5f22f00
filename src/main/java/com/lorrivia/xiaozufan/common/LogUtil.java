/*
 * Log helpers that do nothing unless the build flag ENABLE_LOG is on.
 */
package com.lorrivia.xiaozufan.common;

import android.util.Log;

import com.lorrivia.xiaozufan.BuildConfig;

public class LogUtil {
    private static final String TAG = "xiaozufan";

    /**
     * Writes at debug level under the caller's tag.
     */
    public static void d(String tag, String msg) {
        if (BuildConfig.ENABLE_LOG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Writes at info level under the shared app tag.
     */
    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (BuildConfig.ENABLE_LOG) {
            Log.i(tag, msg);
        }
    }
}
