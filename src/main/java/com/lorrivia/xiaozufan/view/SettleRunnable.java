/*
 * Posted task that calls DragTopLayout.settle and then invalidates the layout.
 */
package com.lorrivia.xiaozufan.view;

class SettleRunnable implements Runnable {
    final DragTopLayout layout;

    SettleRunnable(DragTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.settle();
        layout.invalidate();
    }
}
