/*
 * Fetches files announced in the MQ transfer mailbox into a local directory, either on the
 * caller's thread or on a new RecvFileThread, and also lists the entries waiting to be fetched.
 * Each receive path builds a fresh TransInfo, error list and MQTransInterface and hands them to
 * recvFile. It then logs the file name, which is the text after the last colon in the data's desc.
 * Callers normally get ReceveFileData entries from getReceiveFileList and pass one back to a
 * receive method.
 */
package com.zalroren.mqtrans.file;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.mqtrans.MQTransInterface;
import com.zalroren.mqtrans.model.ReceveFileData;
import com.zalroren.mqtrans.model.TransInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class RecieveFile {

    /**
     * 异步接收对方发送的文件
     * 
     * @param saveDirectory
     * @param receveFileData
     */
    public void recvFileAsAsyn(String saveDirectory, ReceveFileData receveFileData) {
        // A null directory returns without receiving anything.
        if (saveDirectory == null) {
            return;
        }
        File recvFile = new File(saveDirectory);
        // A missing directory is only logged here and is not created, so nothing is received. An
        // existing path that is not a directory does nothing, so the thread starts only for an
        // existing directory.
        if (!recvFile.exists()) {
            DebuggingLog.printDetailedInfo("文件:" + saveDirectory + "不存在!");
        }
        else {
            if (recvFile.isDirectory()) {
                RecvFileThread recvFileThread = new RecvFileThread(saveDirectory, receveFileData);
                recvFileThread.start();
            }
        }
    }

    /**
     * 同步接收对方发送的文件
     * 
     * @param saveDirectory
     * @param receveFileData
     */
    public void recvFileAsSyn(String saveDirectory, ReceveFileData receveFileData) {
        if (saveDirectory == null) {
            return;
        }

        File recvFile = new File(saveDirectory);
        // A missing directory is created with mkdirs and then received into. An existing path is
        // used only if it is a directory; otherwise the call returns without receiving.
        if (!recvFile.exists()) {
            recvFile.mkdirs();

            TransInfo transInfo = new TransInfo();
            LinkedList errorArray = new LinkedList();
            MQTransInterface recvInterface = new MQTransInterface();
            recvInterface.recvFile(receveFileData, saveDirectory, null, transInfo, errorArray);

            // lastIndexOf gives -1 when desc has no colon, so substring(0) keeps the whole text.
            // For desc "x:y:report.txt" the index is 3 and the name is "report.txt".
            String desc = new String(receveFileData.desc);
            // 取得文件名
            int index = desc.lastIndexOf(":");
            String SelectFileName = new String(desc.substring(index + 1));
            DebuggingLog.printDetailedInfo("文件:" + saveDirectory + SelectFileName + "发送完成!");
        }
        else {
            if (recvFile.isDirectory()) {
                TransInfo transInfo = new TransInfo();
                LinkedList errorArray = new LinkedList();
                MQTransInterface recvInterface = new MQTransInterface();
                recvInterface.recvFile(receveFileData, saveDirectory, null, transInfo, errorArray);

                String desc = new String(receveFileData.desc);
                // 取得文件名
                int index = desc.lastIndexOf(":");
                String SelectFileName = new String(desc.substring(index + 1));
                DebuggingLog.printDetailedInfo("文件:" + saveDirectory + SelectFileName + "发送完成!");
            }
        }
    }

    /**
     * 取得当前系统邮箱中可取得的文件列表
     * 
     * @return
     */
    public List getReceiveFileList() {
        MQTransInterface transInterface = new MQTransInterface();
        // Passes null and 1000 straight through to MQTransInterface. The test class casts each
        // returned element to ReceveFileData.
        return transInterface.getReceiveFileList(null, 1000);
    }

    /**
     * Carries the target directory and file data into run, which repeats the synchronous
     * receive-and-log sequence, so recvFileAsAsyn returns before the file arrives.
     */
    class RecvFileThread extends Thread {
        private ReceveFileData receveFileData = null;
        private String saveDirectory = null;

        public RecvFileThread(String saveDir, ReceveFileData receveFileData) {
            this.saveDirectory = saveDir;
            this.receveFileData = receveFileData;
        }

        public void run() {
            TransInfo transInfo = new TransInfo();
            LinkedList errorArray = new LinkedList();
            MQTransInterface recvInterface = new MQTransInterface();
            recvInterface.recvFile(receveFileData, saveDirectory, null, transInfo, errorArray);

            String desc = new String(receveFileData.desc);
            // 取得文件名
            int index = desc.lastIndexOf(":");
            String SelectFileName = new String(desc.substring(index + 1));
            DebuggingLog.printDetailedInfo("文件:" + saveDirectory + SelectFileName + "发送完成!");
        }
    }
}
