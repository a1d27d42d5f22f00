// Stand-in for the Baidu location SDK's BDLocation (not served by any registry).
// Only the members the app calls.
package com.baidu.location;

public class BDLocation {
    /** GPS 定位结果 */
    public static final int TypeGpsLocation = 61;
    /** 定位失败 */
    public static final int TypeCriteriaException = 62;
    /** 网络定位结果 */
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;
    private String addrStr;

    BDLocation(int locType, double latitude, double longitude, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    /** 定位类型: 61 GPS, 161 网络, 62 失败 */
    public int getLocType() {
        return locType;
    }

    /** 地址 (may be null) */
    public String getAddrStr() {
        return addrStr;
    }

    /** 经度 */
    public double getLongitude() {
        return longitude;
    }

    /** 纬度 */
    public double getLatitude() {
        return latitude;
    }
}
