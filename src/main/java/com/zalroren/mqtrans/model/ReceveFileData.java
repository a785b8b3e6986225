/*
 * Mutable holder for one incoming file transfer: message id, chunk count, file length and request
 * details.
 */
package com.zalroren.mqtrans.model;

public class ReceveFileData {
    public byte[] msgid = null;
    public int chunkcount = 0;
    public long fileLength = 0;
    public String desc = "";
    public String tradeCode = "";
    public String requesterId = "";
}
