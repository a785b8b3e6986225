/*
 * Holds one chunk's send status and converts it to and from a fixed-width record. The counters are
 * numbers here but travel as decimal strings, isFinished as "1" or "0", and retVal is not part of
 * the record.
 */
package com.zalroren.mqtrans.model;

import com.zalroren.mqtrans.util.ByteBuffer;

/**
 * 一个文件(块)的发送状态;packMsgData()为其在tempPath/send下的进度记录.
 */
public class SendFileControl {
    /**
     * Nine widths in the field order of packMsgData; the sent byte count uses the same width as
     * dataSize and offsetFile.
     */
    private static final int[] LENGTHS = { Constants.CHUNKCOUNT_LENGTH, Constants.PATH_LENGTH,
        Constants.CHUNKNUM_LENGTH, Constants.SENDEDDATASIZE_LENGTH,
        Constants.SENDEDDATASIZE_LENGTH, Constants.SEGSIZE_LENGTH,
        Constants.SENDEDDATASIZE_LENGTH, Constants.SENDEDSEGNUM_LENGTH,
        Constants.ISFINISHED_LENGTH };

    public String chunkCount = null;
    public String chunkFileName = null;
    public String chunkNum = null;
    public String dataSize = null;
    public String offsetFile = null;
    public String segSize = null;
    // 已发送的数据大小及段数
    public long sendedDataSize = 0;
    public int sendedSegNum = 0;
    public boolean isFinished = false;
    // 发送结果(见MQTranSendService.sendFile)
    public int retVal = -1;

    public byte[] packMsgData() {
        return ByteBuffer.pack(new String[] { chunkCount, chunkFileName, chunkNum, dataSize,
            offsetFile, segSize, Long.toString(sendedDataSize), Integer.toString(sendedSegNum),
            isFinished ? "1" : "0" }, LENGTHS);
    }

    public void unPackMsgData(byte[] data) {
        // 不完整的记录(如还未写入就中断了)表示还没有发送任何数据
        if (data.length < packMsgData().length)
            return;
        String[] fields = ByteBuffer.unpack(data, LENGTHS);
        chunkCount = fields[0];
        chunkFileName = fields[1];
        chunkNum = fields[2];
        dataSize = fields[3];
        offsetFile = fields[4];
        segSize = fields[5];
        // A count field that is not a number throws NumberFormatException to the caller.
        sendedDataSize = Long.parseLong(fields[6]);
        sendedSegNum = Integer.parseInt(fields[7]);
        isFinished = fields[8].equals("1");
    }
}
