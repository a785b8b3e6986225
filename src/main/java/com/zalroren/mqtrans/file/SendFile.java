/*
 * Sends a single file, or every file under a directory tree, through MQTransInterface, either on
 * the caller's thread or on a SendFileThread. Both public send methods reset the shared
 * transInterface and transInfo fields. The asynchronous method also sets tradeCode before starting
 * the thread, which reads all three from the enclosing instance. A sendFile return value of 0
 * counts as success, and any other value is logged as a failure. Directory sends recurse through
 * SendDirectory, which gives each file a new TransInfo.
 */
package com.zalroren.mqtrans.file;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.mqtrans.MQTransInterface;
import com.zalroren.mqtrans.model.TransInfo;

import java.io.File;

public class SendFile {

    /**
     * Set by both public send methods before any transfer. SendFileThread reads this field, while
     * SendDirectory receives it as a parameter.
     */
    private MQTransInterface transInterface = null;
    /**
     * Status object passed to sendFile. During a directory send it is replaced with a new
     * TransInfo before each entry, under a lock on this instance.
     */
    private TransInfo transInfo = null;
    /**
     * Selects what SendFileThread.run does: 1 sends needSendFileName as one file, 2 walks it as a
     * directory, and any other value makes run do nothing.
     */
    private int tradeCode = 1;

    /**
     * 发送指定的目录所有的文件
     * 
     * @param requesterId
     * @param transInterface
     * @param dirName
     * @param recieverName
     */
    private void SendDirectory(String requesterId, MQTransInterface transInterface, String dirName,
                               String recieverName) {
        // 读取目录下的文件
        File sendDir = new File(dirName);
        File[] sendFiles = sendDir.listFiles();

        // 发送指定目录下的文件
        for (int i = 0; i < sendFiles.length; i++) {
            File sendFile = sendFiles[i];
            if (sendFile.isFile()) {
                // 初始化发送文件的状态信息
                synchronized (this) {
                    transInfo = new TransInfo();
                }

                DebuggingLog.printDetailedInfo("正在发送的文件名:" + sendFile.getAbsolutePath());
                int iRetVal = transInterface.sendFile(requesterId, sendFile.getAbsolutePath(),
                    recieverName, transInfo);

                // 文件发送失败
                if (iRetVal != 0) {
                    DebuggingLog.printDetailedInfo("文件:" + dirName + "发送失败，请查阅日志文件查看详细信息!");
                    return;
                }
            }
            else if (sendFile.isDirectory()) {
                // 初始化发送文件的状态信息
                synchronized (this) {
                    transInfo = new TransInfo();
                }
                // 读取下一层目录下的文件
                SendDirectory(requesterId, transInterface, sendFile.getAbsolutePath(), recieverName);
            }
        }
    }

    class SendFileThread extends Thread {
        private String needSendFileName = null;
        private String recieverName = null;
        private String requesterId = null;

        public SendFileThread(String requesterId, String needSendFileName, String recieverName) {
            this.needSendFileName = needSendFileName;
            this.requesterId = requesterId;
            this.recieverName = recieverName;
        }

        public void run() {
            // tradeCode is read only when the thread runs, so it must be set before start, as
            // sendFileAsAsyn does.
            switch (tradeCode) {
            case 1:
                int iRetVal = transInterface.sendFile(requesterId, needSendFileName, recieverName,
                    transInfo);
                if (iRetVal == 0) {
                    DebuggingLog.printDetailedInfo("文件:" + needSendFileName + "发送成功!");
                }
                else {
                    DebuggingLog
                        .printDetailedInfo("文件:" + needSendFileName + "发送失败，请查阅日志文件查看详细信息!");
                }
                break;

            case 2:
                SendDirectory(requesterId, transInterface, needSendFileName, recieverName);
                DebuggingLog.printDetailedInfo("文件:" + needSendFileName + "发送完成!");
                break;

            default:
                break;
            }
        }
    }

    /**
     * 同步发送文件
     * 
     * @param requesterId
     * @param needSendFileName
     * @param recieverName
     */
    public void sendFileAsSyn(String requesterId, String needSendFileName, String recieverName) {
        // A null path returns silently and a missing path is logged. Otherwise a new interface and
        // status object are created for this call before sending.
        if (needSendFileName == null) {
            return;
        }
        File sendFile = new File(needSendFileName);
        if (!sendFile.exists()) {
            DebuggingLog.printDetailedInfo("文件:" + needSendFileName + "不存在!");
            return;
        }
        transInterface = new MQTransInterface();
        transInfo = new TransInfo();
        if (sendFile.isFile()) {
            DebuggingLog.printDetailedInfo("正在发送的文件名:" + sendFile.getAbsolutePath());
            int iRetVal = transInterface.sendFile(requesterId, needSendFileName, recieverName,
                transInfo);
            if (iRetVal == 0) {
                DebuggingLog.printDetailedInfo("文件:" + needSendFileName + "发送成功!");
            }
            else {
                DebuggingLog
                    .printDetailedInfo("文件:" + needSendFileName + "发送失败，请查阅日志文件查看详细信息!");
            }
        }
        else {
            // 发送目录下的文件
            if (sendFile.isDirectory()) {
                // Completion is logged even if some files failed, because SendDirectory reports
                // failures only through its own log lines.
                SendDirectory(requesterId, transInterface, needSendFileName, recieverName);
                DebuggingLog.printDetailedInfo("文件:" + needSendFileName + "发送完成!");
            }
        }
    }

    /**
     * 异步发送文件
     * 
     * @param requesterId
     * @param needSendFileName
     * @param recieverName
     */
    public void sendFileAsAsyn(String requesterId, String needSendFileName, String recieverName) {
        if (needSendFileName == null) {
            return;
        }
        File sendFile = new File(needSendFileName);
        if (!sendFile.exists()) {
            DebuggingLog.printDetailedInfo("文件:" + needSendFileName + "不存在!");
            return;
        }
        transInterface = new MQTransInterface();
        transInfo = new TransInfo();
        if (sendFile.isFile()) {
            DebuggingLog.printDetailedInfo("正在发送的文件名:" + sendFile.getAbsolutePath());
            SendFileThread sendFileThread = new SendFileThread(requesterId, needSendFileName,
                recieverName);
            // The thread is built before tradeCode is set; this works because run reads the field
            // only after start.
            tradeCode = 1;
            sendFileThread.start();
        }
        else {
            // 发送目录下的文件
            if (sendFile.isDirectory()) {
                SendFileThread sendFileThread = new SendFileThread(requesterId, needSendFileName,
                    recieverName);
                tradeCode = 2;
                sendFileThread.start();
            }
        }
    }
}
