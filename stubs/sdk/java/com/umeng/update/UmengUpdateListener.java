// Stand-in for the Umeng update SDK's UmengUpdateListener (not served by any registry).
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 有更新, 1 无更新, 3 超时 */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
