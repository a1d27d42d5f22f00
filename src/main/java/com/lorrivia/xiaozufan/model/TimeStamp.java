/*
 * Gives subclasses a millisecond order time and a newest-first sort order.
 */
package com.lorrivia.xiaozufan.model;

import java.io.Serializable;

/**
 * 订单的时间(毫秒), 今日订单按时间排序, 新的在前
 */
public class TimeStamp implements Serializable, Comparable<TimeStamp> {
    private static final long serialVersionUID = -6778493745866420631L;

    /**
     * This is never parsed here and stays 0 until setTimeStamp is called.
     */
    private long timeStamp;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int compareTo(TimeStamp another) {
        // The arguments are swapped, so the order is descending; for example 200 sorts before 100.
        // Long.compare avoids the overflow that subtraction could cause.
        return Long.compare(another.timeStamp, timeStamp);
    }
}
