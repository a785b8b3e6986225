/*
 * Sends a file as chunks over MQ queues, lists files ready for receipt, and receives them.
 * sendFile builds one control message per chunk. sendChunks hands each chunk to a pooled service
 * thread, waits on a shared ComplexEvent, and reads each result from GlobalVar.hSendFileControl
 * under GlobalVar.synObjectSend. getReceiveFileList browses the finish queue and keeps files whose
 * finish messages cover every chunk and whose first chunk still has its control message. recvFile
 * registers a RecvFileControl per chunk in GlobalVar.hRecvFileControl before dispatching the
 * threads, then joins the chunk files in order.
 */
package com.zalroren.mqtrans;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.zalroren.base.core.ResSystem;
import com.zalroren.mqtrans.model.Constants;
import com.zalroren.mqtrans.model.FileTransControlMsg;
import com.zalroren.mqtrans.model.ReceveFileData;
import com.zalroren.mqtrans.model.RecvFileControl;
import com.zalroren.mqtrans.model.SendFileControl;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.services.GlobalVar;
import com.zalroren.mqtrans.services.MQConnection;
import com.zalroren.mqtrans.services.MQConnectionInfo;
import com.zalroren.mqtrans.services.MQConnectionPool;
import com.zalroren.mqtrans.services.MQTranRecvService;
import com.zalroren.mqtrans.services.ThreadPool;
import com.zalroren.mqtrans.util.ByteBuffer;
import com.zalroren.mqtrans.util.concurrent.ComplexEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件传输接口: 发送文件、取得可接收的文件列表、接收文件.
 * A file travels as one or more chunks; each chunk is sent or received by a ServiceThread, and
 * its messages carry the chunk's msgid: the SHA-1 of the file's identity (20 bytes) and the
 * chunk number (4 bytes).
 */
public class MQTransInterface {

    // 完成消息的字段长度: 块数、块号、描述、交易代码、文件长度
    private static final int[] FINISH_MSG_LENGTHS = { Constants.CHUNKCOUNT_LENGTH,
        Constants.CHUNKNUM_LENGTH, Constants.DESC_LENGTH, Constants.TRADECODE_LENGTH,
        Constants.SENDEDDATASIZE_LENGTH };

    // 交易代码(发送文件)
    private static final String TRADE_CODE = "1";

    /**
     * 发送文件
     *
     * @return 0表示发送完成,1表示取不到连接,2表示与队列管理器失去联系,-1表示发送失败
     */
    public int sendFile(String requesterId, String fileName, String receiverName,
                        TransInfo transInfo) {
        // 完成消息以接收者名称为关联ID
        if (receiverName == null)
            receiverName = "";
        // Any exception, from hashing through the chunk threads, is logged and turned into -1.
        try {
            // The absolute path feeds both the file identity and dirName, so the same file hashes
            // alike from any working directory.
            File sendFile = new File(fileName).getAbsoluteFile();
            long fileLength = sendFile.length();
            // 大文件分块并行发送
            int chunkCount = 1;
            // Chunking applies only when it is enabled and the file exceeds
            // GlobalVar.filesizeChunk; otherwise the whole file is chunk 1.
            if (GlobalVar.isStartChunk && fileLength > GlobalVar.filesizeChunk)
                chunkCount = GlobalVar.chunknum;
            // This is integer division, and the remainder goes to the last chunk. Example: length
            // 10 in 3 chunks gives chunkSize 3, offsets 0, 3 and 6, and sizes 3, 3 and 4.
            long chunkSize = fileLength / chunkCount;

            InetAddress address = getLocalAddress();
            // 同一个未修改的文件再次发送时得到相同的消息ID,MQTranSendService据此续传或不再重复发送
            byte[] fileId;
            // The digest is shared by all callers and keeps state between updates, so it is locked
            // and reset before each use.
            synchronized (GlobalVar.messageDigest) {
                GlobalVar.messageDigest.reset();
                // Changing any joined part, such as the modification time, gives a different
                // identity and so new message IDs.
                fileId = GlobalVar.messageDigest.digest((requesterId + "\n" + receiverName + "\n"
                    + address.getHostName() + "\n" + sendFile.getPath() + "\n" + fileLength + "\n"
                    + sendFile.lastModified()).getBytes());
            }

            byte[][] msgids = new byte[chunkCount][];
            FileTransControlMsg[] fileTransControlMsgs = new FileTransControlMsg[chunkCount];
            for (int i = 0; i < chunkCount; i++) {
                // Chunk numbers start at 1, so msgids[i] and fileTransControlMsgs[i] both describe
                // chunk i + 1.
                msgids[i] = getChunkMsgid(fileId, i + 1);
                FileTransControlMsg fileTransControlMsg = new FileTransControlMsg();
                fileTransControlMsg.receiverName = receiverName;
                fileTransControlMsg.requesterId = requesterId;
                fileTransControlMsg.hostName = address.getHostName();
                fileTransControlMsg.ipAddress = address.getHostAddress();
                fileTransControlMsg.dirName = sendFile.getParent();
                fileTransControlMsg.fileName = sendFile.getName();
                fileTransControlMsg.chunkFileName = sendFile.getName() + "." + (i + 1);
                fileTransControlMsg.chunkCount = Integer.toString(chunkCount);
                fileTransControlMsg.chunkNum = Integer.toString(i + 1);
                fileTransControlMsg.offsetFile = Long.toString(i * chunkSize);
                // 最后一块包含余下的数据
                fileTransControlMsg.dataSize = Long.toString(i == chunkCount - 1
                    ? fileLength - i * chunkSize : chunkSize);
                fileTransControlMsg.segSize = Integer.toString(GlobalVar.msgSize);
                fileTransControlMsg.queueName = GlobalVar.queueName;
                fileTransControlMsg.tradeCode = TRADE_CODE;
                fileTransControlMsgs[i] = fileTransControlMsg;
            }

            // 每块发送控制消息、数据及完成消息
            int iRetVal = sendChunks(fileTransControlMsgs, msgids, transInfo);

            // 清除发送控制信息,发送完成时同时删除进度文件
            synchronized (GlobalVar.synObjectSend) {
                // Entries are removed whatever the result. This happens after sendChunks has read
                // them, under the same lock used for this map by the chunk threads.
                for (int i = 0; i < chunkCount; i++)
                    GlobalVar.hSendFileControl.remove(msgids[i]);
            }
            // Progress files under tempPath/send are deleted only after full success. After a
            // failure they remain for a later send of the same unchanged file with the same
            // requester and receiver, which yields the same msgids.
            if (iRetVal == 0) {
                for (int i = 0; i < chunkCount; i++)
                    new File(GlobalVar.tempPath + "/send/" + ByteBuffer.ByteToHex(msgids[i])).delete();
            }
            return iRetVal;
        }
        catch (Exception exc) {
            ResSystem.getLog().reportException(exc, "发送文件:" + fileName + "失败!");
            return -1;
        }
    }

    /**
     * 每个文件块交给一个服务线程发送,等待全部完成
     *
     * @return 第一个失败的文件块的返回值,全部成功时为0
     */
    private int sendChunks(FileTransControlMsg[] fileTransControlMsgs, byte[][] msgids,
                           TransInfo transInfo) throws Exception {
        // Created with the chunk count and shared by every chunk thread; the wait below blocks
        // until it is signalled.
        ComplexEvent complexEvent = new ComplexEvent(msgids.length);
        for (int i = 0; i < msgids.length; i++) {
            // Each chunk gets its own pooled thread, together with the status map and its lock;
            // sendChunks later looks up the chunk's SendFileControl in that map by msgid.
            ThreadPool.getSingleInstance().getServiceThread().prepareSend(GlobalVar.hSendFileControl,
                GlobalVar.synObjectSend, fileTransControlMsgs[i], transInfo, complexEvent, msgids[i]);
        }
        complexEvent.WaitForSingleObject(-1);

        int iRetVal = 0;
        synchronized (GlobalVar.synObjectSend) {
            // The loop stops at the first nonzero result, and a chunk with no entry counts as -1.
            // The result is therefore 0 only if every chunk reported 0.
            for (int i = 0; i < msgids.length && iRetVal == 0; i++) {
                SendFileControl sendFileControl = (SendFileControl) GlobalVar.hSendFileControl
                    .get(msgids[i]);
                iRetVal = sendFileControl == null ? -1 : sendFileControl.retVal;
            }
        }
        return iRetVal;
    }

    /**
     * 取得可接收的文件列表: 完成消息队列中各块的完成消息都已到达的文件
     *
     * @param receiverName 接收者名称,为null时不按接收者区分
     * @param maxCount 最多返回的文件数
     */
    public List getReceiveFileList(String receiverName, int maxCount) {
        // The list is returned in every case. It is empty when no connection info or connection is
        // available, and holds the files added so far if an exception occurs.
        List fileList = new LinkedList();
        MQConnectionInfo connectionInfo = MQTranRecvService.getConnectionInfo(receiverName);
        if (connectionInfo == null)
            return fileList;
        MQConnectionPool connectionPool = MQConnectionPool.getSingleInstance();
        MQConnection connection = null;
        MQQueue fileTransFinishedControlQueue = null;
        MQQueue fileTransControlQueue = null;
        try {
            connection = connectionPool.getConnection(connectionInfo);
            if (connection == null)
                return fileList;

            // 浏览完成消息,按文件(消息ID的前20字节)汇总
            fileTransFinishedControlQueue = connection.getConnection().accessQueue(
                GlobalVar.fileTransControlFinishQueueName, 8200, "", "", "mqm");
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            // The first get browses from the start; once a message is read, the options switch to
            // browse-next.
            gmo.options = 8208;
            // With a receiver name, matching on the correlation ID set on each message below keeps
            // only that receiver's finish messages. With null, all finish messages are browsed.
            gmo.matchOptions = receiverName == null ? 0 : 2;
            // Insertion order keeps files in the order their first finish message was browsed.
            Map files = new LinkedHashMap();
            Map chunks = new LinkedHashMap();
            while (true) {
                // A new message object is made for each get, because get fills in its ID fields;
                // the correlation ID must then be set again for matching.
                MQMessage message = new MQMessage();
                if (receiverName != null)
                    message.correlationId = receiverName.getBytes();
                try {
                    fileTransFinishedControlQueue.get(message, gmo);
                }
                catch (MQException exc) {
                    // This reason code ends the browse; any other MQException goes to the outer
                    // catch.
                    if (exc.reasonCode == 2033)
                        break;
                    throw exc;
                }
                // 浏览下一条
                gmo.options = 8224;

                byte[] buffer = new byte[message.getDataLength()];
                message.readFully(buffer);
                String[] fields = ByteBuffer.unpack(buffer, FINISH_MSG_LENGTHS);
                // The first 20 bytes are the file identity shared by all of its chunks, so the hex
                // string groups chunk messages by file.
                String key = ByteBuffer.ByteToHex(Arrays.copyOf(message.messageId, 20));
                if (!files.containsKey(key)) {
                    ReceveFileData receveFileData = new ReceveFileData();
                    // The chunk-1 msgid is rebuilt from the identity, and recvFile derives the
                    // other chunks' IDs from it.
                    receveFileData.msgid = getChunkMsgid(message.messageId, 1);
                    // Count, description and length come from the first finish message seen for
                    // this file; later messages only add their chunk number.
                    receveFileData.chunkcount = Integer.parseInt(fields[0]);
                    receveFileData.desc = fields[2];
                    receveFileData.tradeCode = fields[3];
                    receveFileData.fileLength = Long.parseLong(fields[4]);
                    files.put(key, receveFileData);
                    chunks.put(key, new HashSet());
                }
                ((Set) chunks.get(key)).add(fields[1]);
            }

            // 请求者编号在控制消息中
            fileTransControlQueue = connection.getConnection().accessQueue(
                GlobalVar.fileTransControlQueueName, 8200, "", "", "mqm");
            Iterator i = files.keySet().iterator();
            // The loop stops after maxCount files, so a maxCount of 0 or less returns an empty
            // list.
            while (i.hasNext() && fileList.size() < maxCount) {
                String key = (String) i.next();
                ReceveFileData receveFileData = (ReceveFileData) files.get(key);
                if (((Set) chunks.get(key)).size() != receveFileData.chunkcount)
                    continue;
                // A file whose chunk-1 control message is gone is left out; otherwise its
                // requesterId is taken from that message.
                FileTransControlMsg fileTransControlMsg = MQTranRecvService
                    .browseFileTransControlMsg(fileTransControlQueue, receveFileData.msgid);
                if (fileTransControlMsg == null)
                    continue;
                receveFileData.requesterId = fileTransControlMsg.requesterId;
                fileList.add(receveFileData);
            }
        }
        catch (Exception exc) {
            ResSystem.getLog().reportException(exc, "从队列管理器:"
                + connectionInfo.getQueueManagerName() + "取得可接收的文件列表失败!");
            // 与队列管理器失去联系时释放连接池中所有的MQ连接对象
            if (exc instanceof MQException && MQTranRecvService.isConnectionLost((MQException) exc)) {
                connectionPool.destoryAllConnection(connectionInfo);
                connection = null;
            }
        }
        finally {
            try {
                if (connection != null) {
                    if (fileTransFinishedControlQueue != null)
                        fileTransFinishedControlQueue.close();
                    if (fileTransControlQueue != null)
                        fileTransControlQueue.close();
                }
            }
            catch (Exception exc) {
                ResSystem.getLog().reportException(exc, exc.getLocalizedMessage());
            }
            connectionPool.freeConnection(connection);
        }
        return fileList;
    }

    /**
     * 接收文件: 每个文件块交给一个服务线程接收,全部完成后按块号顺序合并为saveDirectory下的文件
     *
     * @param errorArray 失败的说明
     * @return 0表示接收完成,否则为第一个失败的返回值
     */
    public int recvFile(ReceveFileData receveFileData, String saveDirectory, String receiverName,
                        TransInfo transInfo, List errorArray) {
        int chunkCount = receveFileData.chunkcount;
        // 文件名为描述(主机名:ip地址:文件名)中最后一个冒号之后的部分
        String fileName = receveFileData.desc.substring(receveFileData.desc.lastIndexOf(":") + 1);
        byte[][] msgids = new byte[chunkCount][];
        RecvFileControl[] recvFileControls = new RecvFileControl[chunkCount];
        int iRetVal = 0;
        try {
            ComplexEvent complexEvent = new ComplexEvent(chunkCount);
            for (int i = 0; i < chunkCount; i++) {
                // The first 20 bytes of the chunk-1 msgid identify the file, so only the chunk
                // number changes.
                msgids[i] = getChunkMsgid(receveFileData.msgid, i + 1);
                recvFileControls[i] = new RecvFileControl();
                // The entry is registered before its thread starts, so the receiving thread can
                // find it by msgid and record recvFileName.
                synchronized (GlobalVar.synObjectRecv) {
                    GlobalVar.hRecvFileControl.put(msgids[i], recvFileControls[i]);
                }
                ThreadPool.getSingleInstance().getServiceThread().prepareRecv(
                    GlobalVar.hRecvFileControl, GlobalVar.synObjectRecv, transInfo, complexEvent,
                    msgids[i], receiverName);
            }
            complexEvent.WaitForSingleObject(-1);

            synchronized (GlobalVar.synObjectRecv) {
                for (int i = 0; i < chunkCount; i++) {
                    GlobalVar.hRecvFileControl.remove(msgids[i]);
                    // retVal starts at -1 in RecvFileControl, so a chunk counts as received only
                    // once it has been set to 0. Every failed chunk adds an error line, but only
                    // the first code is returned.
                    if (recvFileControls[i].retVal != 0) {
                        errorArray.add("文件:" + fileName + "的第" + (i + 1) + "块接收失败,返回代码:"
                            + recvFileControls[i].retVal);
                        if (iRetVal == 0)
                            iRetVal = recvFileControls[i].retVal;
                    }
                }
            }
            // On failure no output file is made, and no temporary chunk file is deleted here.
            if (iRetVal != 0)
                return iRetVal;

            // 按块号顺序合并文件块,并删除临时文件
            OutputStream out = new FileOutputStream(new File(saveDirectory, fileName));
            try {
                // Chunk order equals offset order, because sendFile starts chunk k at (k - 1) *
                // chunkSize, so concatenation rebuilds the file.
                for (int i = 0; i < chunkCount; i++)
                    Files.copy(new File(recvFileControls[i].recvFileName).toPath(), out);
            }
            finally {
                out.close();
            }
            // Chunk files are deleted only after the merged file has been written and closed.
            for (int i = 0; i < chunkCount; i++)
                new File(recvFileControls[i].recvFileName).delete();
        }
        catch (Exception exc) {
            ResSystem.getLog().reportException(exc, "接收文件:" + fileName + "失败!");
            errorArray.add("文件:" + fileName + "接收失败:" + exc.getLocalizedMessage());
            iRetVal = -1;
        }
        return iRetVal;
    }

    /**
     * 文件块的消息ID: 文件标识(消息ID的前20字节)加4字节的块号
     */
    private static byte[] getChunkMsgid(byte[] fileId, int chunkNum) {
        // copyOf pads a 20-byte identity with zeros, or keeps the first 24 bytes of a full msgid.
        // The last 4 bytes are then overwritten with the chunk number, high byte first. Example:
        // chunk 258 gives bytes 0, 0, 1, 2.
        byte[] msgid = Arrays.copyOf(fileId, 24);
        for (int i = 0; i < 4; i++)
            msgid[20 + i] = (byte) (chunkNum >>> (24 - 8 * i));
        return msgid;
    }

    private static InetAddress getLocalAddress() {
        try {
            // If the local host cannot be resolved, the loopback address is used, so the host name
            // and address in the identity and control messages are still set.
            return InetAddress.getLocalHost();
        }
        catch (Exception exc) {
            return InetAddress.getLoopbackAddress();
        }
    }
}
