/*
 * Carries one chunk's control message as string fields and converts it to and from the fixed-width
 * layout built from LENGTHS. sendFile fills one per chunk, and MQTranRecvService reads one back
 * from a browsed message body.
 */
package com.zalroren.mqtrans.model;

import com.zalroren.mqtrans.util.ByteBuffer;

/**
 * 文件(块)传输的控制消息,以定长字段在控制队列中传送.
 */
public class FileTransControlMsg {
    /**
     * One width per field, in the same order as the arrays in packMsgData and unPackMsgData;
     * dataSize and offsetFile each take SENDEDDATASIZE_LENGTH.
     */
    private static final int[] LENGTHS = { Constants.NAME_LENGTH, Constants.NAME_LENGTH,
        Constants.NAME_LENGTH, Constants.NAME_LENGTH, Constants.PATH_LENGTH, Constants.PATH_LENGTH,
        Constants.PATH_LENGTH, Constants.CHUNKCOUNT_LENGTH, Constants.CHUNKNUM_LENGTH,
        Constants.SENDEDDATASIZE_LENGTH, Constants.SENDEDDATASIZE_LENGTH, Constants.SEGSIZE_LENGTH,
        Constants.QUEUENAME_LENGTH, Constants.TRADECODE_LENGTH };

    // 接收者名称
    public String receiverName = "";
    // 请求者编号
    public String requesterId = "";
    // 发送方主机名及ip地址
    public String hostName = "";
    public String ipAddress = "";
    // 发送文件所在的目录及文件名
    public String dirName = "";
    public String fileName = "";
    // 文件块的名称
    public String chunkFileName = "";
    // 文件的块数及本块的块号(从1开始)
    public String chunkCount = "1";
    public String chunkNum = "1";
    // 本块的数据大小及在文件中的偏移
    public String dataSize = "0";
    public String offsetFile = "0";
    // 数据段大小
    public String segSize = "0";
    // 数据队列名称
    public String queueName = "";
    // 交易代码
    public String tradeCode = "";

    /**
     * Numeric fields travel as decimal strings, e.g. chunkNum "2" for the second chunk.
     */
    public byte[] packMsgData() {
        return ByteBuffer.pack(new String[] { receiverName, requesterId, hostName, ipAddress,
            dirName, fileName, chunkFileName, chunkCount, chunkNum, dataSize, offsetFile, segSize,
            queueName, tradeCode }, LENGTHS);
    }

    /**
     * Fields are assigned by position, so this order, the order in packMsgData and LENGTHS must
     * change together.
     */
    public void unPackMsgData(byte[] data) {
        String[] fields = ByteBuffer.unpack(data, LENGTHS);
        receiverName = fields[0];
        requesterId = fields[1];
        hostName = fields[2];
        ipAddress = fields[3];
        dirName = fields[4];
        fileName = fields[5];
        chunkFileName = fields[6];
        chunkCount = fields[7];
        chunkNum = fields[8];
        dataSize = fields[9];
        offsetFile = fields[10];
        segSize = fields[11];
        queueName = fields[12];
        tradeCode = fields[13];
    }
}
