// Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry).
package com.umeng.update;

public class UpdateResponse {
    /** 新版本号 (version code) */
    public final String version;
    public final boolean hasUpdate;

    UpdateResponse(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }
}
