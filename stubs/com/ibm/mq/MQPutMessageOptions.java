/*
 * Stand-in for the IBM MQ client's MQPutMessageOptions (see README).
 */
package com.ibm.mq;

public class MQPutMessageOptions {
    public int options = 0;
}
