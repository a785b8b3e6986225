/*
 * Byte widths of the fixed-length, space-padded fields in the finish, data, control and progress
 * messages. The message classes list these constants in field order, so changing one changes every
 * layout that uses it.
 */
package com.zalroren.mqtrans.model;

/**
 * 消息中各定长字段的长度(字节),字段以空格补齐.
 */
public class Constants {
    // 文件完成消息: 文件块数、块号、描述(主机名:ip地址:文件名)、交易代码、文件长度
    public static final int CHUNKCOUNT_LENGTH = 4;
    public static final int CHUNKNUM_LENGTH = 4;
    public static final int DESC_LENGTH = 512;
    public static final int TRADECODE_LENGTH = 4;
    public static final int SENDEDDATASIZE_LENGTH = 20;

    // 文件数据消息的附加数据: 数据大小、块内偏移
    public static final int MSGDATASIZE_LENGTH = 10;
    public static final int OFFSET_LENGTH = 20;

    // 文件控制消息及发送进度记录
    public static final int NAME_LENGTH = 64;
    public static final int PATH_LENGTH = 512;
    public static final int QUEUENAME_LENGTH = 48;
    public static final int SEGSIZE_LENGTH = 10;
    public static final int SENDEDSEGNUM_LENGTH = 10;
    public static final int ISFINISHED_LENGTH = 1;
}
