/*
 * When run, rebinds every row of the given DrawerAdapter; DrawerAdapter posts it after measuring
 * the name width.
 */
package com.lorrivia.xiaozufan.adapter;

class DrawerRefreshTask implements Runnable {
    final DrawerAdapter adapter;

    DrawerRefreshTask(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
