/*
 * Static entry points for file transfer. Each builds a new SendFile or RecieveFile and forwards
 * its arguments unchanged, so no state carries over between calls.
 */
package com.zalroren.mqtrans.file;

import com.zalroren.mqtrans.model.ReceveFileData;

import java.util.List;

public class TransFile {
    public final static void sendFileAsSyn(String requesterId, String sendFilePath,
                                           String recieverName) {
        SendFile send = new SendFile();
        send.sendFileAsSyn(requesterId, sendFilePath, recieverName);
    }

    /**
     * Returns once the sending thread has started; success or failure shows only in the log.
     */
    public final static void sendFileAsAsyn(String requesterId, String sendFilePath,
                                            String recieverName) {
        SendFile send = new SendFile();
        send.sendFileAsAsyn(requesterId, sendFilePath, recieverName);
    }

    public final static List getRecieveFileList() {
        RecieveFile recieve = new RecieveFile();
        return recieve.getReceiveFileList();
    }

    public final static void recieveFileAsSyn(String savDir, ReceveFileData fileData) {
        RecieveFile recieve = new RecieveFile();
        recieve.recvFileAsSyn(savDir, fileData);
    }

    /**
     * Returns as soon as the receiving thread starts, or at once if the directory is missing or is
     * not a directory.
     */
    public final static void recieveFileAsAsyn(String savDir, ReceveFileData fileData) {
        RecieveFile recieve = new RecieveFile();
        recieve.recvFileAsAsyn(savDir, fileData);
    }

}
