package com.zalroren.mqtrans.services;

import com.ibm.mq.MQQueueManager;

/**
 * Pool entry that wraps one queue manager connection with its bookkeeping. connection stays null
 * until set. All three timestamps are milliseconds since the epoch and start at the moment this
 * object is built.
 */
public class MQConnection {
    
    //连接信息
    private MQConnectionInfo connectionInfo;

    //连接
    private MQQueueManager connection = null;

    //连接是否正在使用
    private boolean isUse = false;

    private long freeTime = System.currentTimeMillis();

    private long useTime = System.currentTimeMillis();

    //创建时间
    private long createTime = System.currentTimeMillis();

    /**
     * @param connectionInfo The connectionInfo to set.
     */
    public void setConnectionInfo(MQConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * @return Returns the connectionInfo.
     */
    public MQConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * @param isUse The isUse to set.
     */
    public void setUse(boolean isUse) {
        this.isUse = isUse;
    }

    /**
     * @return Returns the isUse.
     */
    public boolean isUse() {
        return isUse;
    }

    /**
     * @param connection The connection to set.
     */
    public void setConnection(MQQueueManager connection) {
        this.connection = connection;
    }

    /**
     * @return Returns the connection.
     */
    public MQQueueManager getConnection() {
        return connection;
    }

    /**
     * @param createTime The createTime to set.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @return Returns the createTime.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * @param freeTime The freeTime to set.
     */
    public void setFreeTime(long freeTime) {
        this.freeTime = freeTime;
    }

    /**
     * @return Returns the freeTime.
     */
    public long getFreeTime() {
        return freeTime;
    }

    /**
     * @param useTime The useTime to set.
     */
    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    /**
     * @return Returns the useTime.
     */
    public long getUseTime() {
        return useTime;
    }
}
