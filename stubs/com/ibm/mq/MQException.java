/*
 * Stand-in for the IBM MQ client's MQException (see README): a failed call with its completion
 * code (2 failed) and reason code (2033 no message, 2059 queue manager not available, ...).
 */
package com.ibm.mq;

public class MQException extends Exception {
    private static final long serialVersionUID = 1L;

    public int completionCode;
    public int reasonCode;

    public MQException(int completionCode, int reasonCode, Object source) {
        super("MQ stand-in call failed: completion code " + completionCode + ", reason "
            + reasonCode + " (" + source + ")");
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
    }
}
