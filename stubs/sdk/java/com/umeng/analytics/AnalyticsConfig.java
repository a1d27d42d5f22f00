// Stand-in for the Umeng analytics SDK's AnalyticsConfig (the served versions lack enableEncrypt and
// would send events to an outside server). Records nothing outside the app.
package com.umeng.analytics;

public class AnalyticsConfig {
    static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
