package com.zalroren.mqtrans.model;

/**
 * 传输的统计信息. The setTotal... calls add to the totals (the send loop calls them once per
 * segment); the chunk threads add while a window polls the getters, hence synchronized.
 */
public class TransInfo {
    // 已发送的字节数
    private long totalSendedSize = 0;
    // 发送所用的时间(毫秒)
    private long totalSendedTime = 0;
    // 已完成的字节数
    private long totalFinishedSize = 0;
    // 已接收的字节数
    private long totalReceivedSize = 0;
    // 接收所用的时间(毫秒)
    private long totalReceivedTime = 0;

    public synchronized long getTotalSendedSize() {
        return totalSendedSize;
    }

    public synchronized void setTotalSendedSize(long size) {
        totalSendedSize += size;
    }

    public synchronized long getTotalSendedTime() {
        return totalSendedTime;
    }

    public synchronized void setTotalSendedTime(long time) {
        totalSendedTime += time;
    }

    public synchronized long getTotalFinishedSize() {
        return totalFinishedSize;
    }

    public synchronized void setTotalFinishedSize(long size) {
        totalFinishedSize += size;
    }

    public synchronized long getTotalReceivedSize() {
        return totalReceivedSize;
    }

    public synchronized void setTotalReceivedSize(long size) {
        totalReceivedSize += size;
    }

    public synchronized long getTotalReceivedTime() {
        return totalReceivedTime;
    }

    public synchronized void setTotalReceivedTime(long time) {
        totalReceivedTime += time;
    }
}
