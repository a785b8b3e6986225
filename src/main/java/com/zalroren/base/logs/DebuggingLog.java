/*
 * Writes each debugging line unchanged to standard output, one line per call.
 */
package com.zalroren.base.logs;

/**
 * 调试信息输出(标准输出).
 */
public class DebuggingLog {

    public static void printDetailedInfo(String info) {
        System.out.println(info);
    }
}
