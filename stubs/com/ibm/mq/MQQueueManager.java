/*
 * Stand-in for the IBM MQ client's MQQueueManager (see README). A queue manager is a folder
 * named after it under the stand-in's root, the system property mqstub.root (default
 * <java.io.tmpdir>/mqstub); it runs while that folder exists, so creating the folder is the
 * stand-in's crtmqm. Its queues are subfolders, made when first opened, and every process on
 * this machine that connects to it sees the same messages.
 */
package com.ibm.mq;

import java.io.File;

public class MQQueueManager {
    private File directory;
    private boolean connected;

    public MQQueueManager(String queueManagerName) throws MQException {
        String root = System.getProperty("mqstub.root",
            new File(System.getProperty("java.io.tmpdir"), "mqstub").getPath());
        directory = new File(root, queueManagerName);
        // 2059: the queue manager is not available
        if (!directory.isDirectory())
            throw new MQException(2, 2059, queueManagerName);
        connected = true;
    }

    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
                               String dynamicQueueName, String alternateUserId) throws MQException {
        checkConnection();
        File queueDirectory = new File(directory, queueName);
        queueDirectory.mkdir();
        return new MQQueue(this, queueDirectory, openOptions);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() throws MQException {
        connected = false;
    }

    /** 2018 after disconnect(); 2009 (connection broken) once the queue manager's folder is gone. */
    void checkConnection() throws MQException {
        if (!connected)
            throw new MQException(2, 2018, directory.getName());
        if (!directory.isDirectory())
            throw new MQException(2, 2009, directory.getName());
    }
}
