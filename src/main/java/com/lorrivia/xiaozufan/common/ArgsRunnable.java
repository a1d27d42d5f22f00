package com.lorrivia.xiaozufan.common;

/**
 * 带参数的 Runnable, 参数由 setArgs 设置, run 时调用 doSomething.
 */
public abstract class ArgsRunnable implements Runnable {
    protected Object[] args;

    public void setArgs(Object... args) {
        this.args = args;
    }

    public abstract void doSomething();

    @Override
    public void run() {
        doSomething();
    }
}
