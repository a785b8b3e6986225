package com.zalroren.mqtrans.services;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings for one queue manager connection. GlobalVar fills them from config, where the defaults
 * for port and ccsid are 1414 and 1381, replacing the values here.
 */
public class MQConnectionInfo {

    /* 主机名称 */
    private String hostName = "mqhost.example";

    /* 通道名称 */
    private String channelName = "SYSTEM.ADMIN.SVRCONN";

    /* 队列管理器名称 */
    private String queueManagerName = "TESTQM";

    /* 字符集 */
    private int ccsid = 1381;

    /* 主机端口 */
    private int port = 2414;

    /* 用户ID */
    private String userId = null;

    /* 用户口令 */
    private String password = null;

    /* 通信连接模式 */
    private boolean connectFlag = false;

    /* 连接池的连接数量 */
    private int connectionPoolNum = 0;

    /**
     * Milliseconds; GlobalVar stores the Timeout minutes times 60000.
     */
    private long timeOutTime = 0;

    private int hashCode = 0;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @param timeOutTime
     *            The timeOutTime to set.
     */
    public void setTimeOutTime(long timeOutTime) {
        this.timeOutTime = timeOutTime;
    }

    /**
     * @return Returns the timeOutTime.
     */
    public long getTimeOutTime() {
        return timeOutTime;
    }

    /**
     * @param userId
     *            The userId to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return Returns the userId.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param connectionPoolNum
     *            The connectionPoolNum to set.
     */
    public void setConnectionPoolNum(int connectionPoolNum) {
        this.connectionPoolNum = connectionPoolNum;
    }

    /**
     * @return Returns the connectionPoolNum.
     */
    public int getConnectionPoolNum() {
        return connectionPoolNum;
    }

    /**
     * When connectFlag is set, identity is the host plus the queue manager; otherwise it is the
     * queue manager alone. Port, channel, ccsid and credentials never count. The hash is computed
     * on the first call and then reused, so setters called later do not change it; a result of
     * zero is recomputed on each call. synchronized guards this lazy cache.
     */
    public synchronized int hashCode() {
        if (connectFlag) {
            if (hashCode == 0)
                hashCode = new HashCodeBuilder(-612420077, 641751597).append(
                        hostName).append(queueManagerName).hashCode();
        } else {
            if (hashCode == 0)
                hashCode = new HashCodeBuilder(-612420077, 641751597).append(
                        queueManagerName).hashCode();
        }

        return hashCode;
    }

    /**
     * The same identity as hashCode(): the connect flag, the queue manager and, when connectFlag
     * is set, the host.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MQConnectionInfo))
            return false;
        MQConnectionInfo other = (MQConnectionInfo) obj;
        return new EqualsBuilder().append(connectFlag, other.connectFlag).append(
                queueManagerName, other.queueManagerName).append(connectFlag ? hostName : null,
                connectFlag ? other.hostName : null).isEquals();
    }

    /**
     * @param connectFlag
     *            The connectFlag to set.
     */
    public void setConnectFlag(boolean connectFlag) {
        this.connectFlag = connectFlag;
    }

    /**
     * @return Returns the connectFlag.
     */
    public boolean getConnectFlag() {
        return connectFlag;
    }

    /**
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port
     *            The port to set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @param queueManagerName
     *            The queueManagerName to set.
     */
    public void setQueueManagerName(String queueManagerName) {
        this.queueManagerName = queueManagerName;
    }

    /**
     * @return Returns the queueManagerName.
     */
    public String getQueueManagerName() {
        return queueManagerName;
    }

    /**
     * @param ccsid
     *            The ccsid to set.
     */
    public void setCcsid(int ccsid) {
        this.ccsid = ccsid;
    }

    /**
     * @return Returns the ccsid.
     */
    public int getCcsid() {
        return ccsid;
    }

    /**
     * @param hostName
     *            The hostName to set.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return Returns the hostName.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param channelName
     *            The channelName to set.
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * @return Returns the channelName.
     */
    public String getChannelName() {
        return channelName;
    }
}
