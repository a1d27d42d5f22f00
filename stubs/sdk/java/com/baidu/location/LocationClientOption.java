// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry).
// Only the members the app calls.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "bd09ll";
    boolean needAddress;
    boolean openGps;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** 坐标类型 */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 是否需要地址 */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** 是否打开 GPS */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** 定位间隔 (ms) */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
