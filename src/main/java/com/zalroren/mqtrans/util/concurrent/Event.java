/*
 * A countdown signal where each SetEvent lowers remaining and wakes all waiters.
 * WaitForSingleObject returns 0 once remaining is zero or below, and extra SetEvent calls keep it
 * that way.
 */
package com.zalroren.mqtrans.util.concurrent;

/**
 * 事件: SetEvent()激发后一直保持激发状态.
 */
public class Event {
    // 激发前还需要的SetEvent()次数
    protected int remaining = 1;

    public synchronized void SetEvent() {
        remaining--;
        notifyAll();
    }

    /**
     * @param milliseconds 等待的时间,-1表示无限等待
     * @return 0表示事件已激发,1表示等待超时
     */
    public synchronized int WaitForSingleObject(int milliseconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + milliseconds;
        while (remaining > 0) {
            if (milliseconds == -1) {
                wait();
            }
            else {
                // The deadline is fixed before the loop, so a wakeup before it only waits the
                // rest; for example 500 ms woken at 300 ms waits 200 more, then returns 1.
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                    return 1;
                wait(left);
            }
        }
        return 0;
    }
}
