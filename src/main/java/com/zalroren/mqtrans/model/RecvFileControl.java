package com.zalroren.mqtrans.model;

/**
 * 一个文件块的接收状态.
 */
public class RecvFileControl {
    // 接收结果(见MQTranRecvService.recvFile)
    public int retVal = -1;
    // 接收到的块数据所在的临时文件
    public String recvFileName = null;
}
