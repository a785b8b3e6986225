/*
 * Stand-in for the IBM MQ client's MQEnvironment: no queue manager can run here, so the stubs/
 * folder replaces the client (see README). The connection settings are kept but not used: every
 * queue manager of the stand-in is a folder on this machine (see MQQueueManager).
 */
package com.ibm.mq;

import java.util.Hashtable;

public class MQEnvironment {
    public static String hostname = null;
    public static String channel = null;
    public static int port = 1414;
    public static int CCSID = 0;
    public static String userID = null;
    public static String password = null;
    public static Hashtable properties = new Hashtable();

    public static void disableTracing() {
    }
}
