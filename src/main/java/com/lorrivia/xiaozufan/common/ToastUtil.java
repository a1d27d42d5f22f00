/*
 * Shows short or long toasts using the app-wide context from AppContext.
 */
package com.lorrivia.xiaozufan.common;

import android.widget.Toast;

public class ToastUtil {

    public static void show(String msg) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(AppContext.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(AppContext.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
