// Stand-in for the Tencent XG push SDK's XGPushManager (a push service no registry serves).
// Plain stand-in: registering only writes a debug log line; nothing leaves the device.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    /** 以帐号注册推送 ("*" 表示解除帐号绑定) */
    public static void registerPush(Context context, String account) {
        Log.d("XGPushManager", "registerPush " + account);
    }
}
