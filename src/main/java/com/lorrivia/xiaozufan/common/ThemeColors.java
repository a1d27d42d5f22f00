/*
 * Holds the colour set used by pull-to-refresh.
 */
package com.lorrivia.xiaozufan.common;

public class ThemeColors {
    // 下拉刷新的颜色 (ARGB)
    public static final int[] REFRESH_COLORS = {0xFFFF6600, 0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33};
}
