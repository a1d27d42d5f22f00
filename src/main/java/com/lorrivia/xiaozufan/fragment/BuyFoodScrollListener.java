/*
 * Watches the fragment's food RecyclerView and, each time a scroll comes to rest, broadcasts a
 * closeTopView event unless the list sits exactly at its top. The dragging and settling states and
 * per-frame scroll callbacks do nothing.
 */
package com.lorrivia.xiaozufan.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrivia.xiaozufan.action.EventHandler;

class BuyFoodScrollListener extends RecyclerView.OnScrollListener {
    final BuyFoodFragment fragment;

    BuyFoodScrollListener(BuyFoodFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                int firstVisiblePosition = fragment.layoutManager.findFirstVisibleItemPosition();
                View firstView = fragment.layoutManager.findViewByPosition(firstVisiblePosition);
                // The list counts as at its top only when item 0 is the first visible item and its
                // top edge is at pixel 0. For example, item 0 with top -12 still fires the event,
                // as does any first position above 0.
                if (firstVisiblePosition != 0 || firstView.getTop() != 0) {
                    EventHandler.notifyEvent(EventHandler.Event.closeTopView, "SCROLL_STATE_IDLE");
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
