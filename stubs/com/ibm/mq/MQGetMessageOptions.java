/*
 * Stand-in for the IBM MQ client's MQGetMessageOptions (see README). options: 1 wait up to
 * waitInterval ms (-1 without limit), 16 browse first, 32 browse next, else a destructive get;
 * matchOptions: 1 message id, 2 correlation id.
 */
package com.ibm.mq;

public class MQGetMessageOptions {
    public int options = 0;
    public int waitInterval = 0;
    public int matchOptions = 3;
}
