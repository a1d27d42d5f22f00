/*
 * Static checks for whether a list, recycler, scroll or web view is at its top; a null view, or a
 * list with no children, counts as at the top.
 */
package com.lorrivia.xiaozufan.view;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ListTouchHelper {
    public static boolean isAtTop(AbsListView listView) {
        return listView == null
                || listView.getChildCount() <= 0
                || (listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= 0);
    }

    /**
     * For a RecyclerView, the first child must be the first item and its top must equal 0 exactly.
     */
    public static boolean isAtTop(RecyclerView recyclerView) {
        return recyclerView == null
                || recyclerView.getChildCount() <= 0
                || (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0
                && recyclerView.getChildAt(0).getTop() == 0);
    }

    public static boolean isAtTop(ScrollView scrollView) {
         return scrollView == null || scrollView.getScrollY() <= 0;
    }

    public static boolean isAtTop(WebView webView) {
        return webView == null || webView.getScrollY() <= 0;
    }

}
