package com.zalroren.mqtrans.util.concurrent;

/**
 * 多个任务的完成事件: 每个任务SetEvent()一次,全部完成后等待返回0.
 */
public class ComplexEvent extends Event {

    /**
     * Waiters get 0 only after taskCount SetEvent calls instead of one.
     */
    public ComplexEvent(int taskCount) {
        remaining = taskCount;
    }
}
