/*
 * Receives one chunk over MQ queues and supplies static helpers that MQTransInterface uses for
 * connection lookup, loss detection and browsing control messages. recvFile takes a pooled
 * connection and browses the chunk's control message for its data size and data queue. It then
 * takes data messages matched on msgid until their sizes add up, removes the finish and control
 * messages, and records the chunk file under msgid.
 */
package com.zalroren.mqtrans.services;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.mqtrans.model.Constants;
import com.zalroren.mqtrans.model.FileTransControlMsg;
import com.zalroren.mqtrans.model.RecvFileControl;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.util.ByteBuffer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Receives one chunk sent by MQTranSendService, tagged with msgid: reads its control message,
 * takes its data segments into tempPath/recv/<hex msgid> at their offsets, then takes its finish
 * and control messages off their queues. The chunk file's name is left in the RecvFileControl
 * kept for msgid in hRecvFileControl.
 */
public class MQTranRecvService {
	// 消息在队列中保存的消息ID
	private byte[] msgid = null;
	// 用来记录该接收文件的进度信息数据
	private TransInfo transInfo = null;
	/**
	 * The caller owns this map. Here every access happens inside synchronized(synObjectTrans).
	 */
	public Map hRecvFileControl = null;
	/**
	 * This must be the same lock that the map's owner uses, as MQTransInterface.recvFile does
	 * around its own puts and removes.
	 */
	public Object synObjectTrans = null;

	// 构造函数
	// /@param byte[] msgid 消息ID
	public MQTranRecvService(byte[] msgid, TransInfo transInfo,
			Map hRecvFileControl, Object synObjectTrans) {
		this.msgid = msgid;
		this.transInfo = transInfo;
		this.hRecvFileControl = hRecvFileControl;
		this.synObjectTrans = synObjectTrans;
	}

	// 取得接收者对应的队列管理器连接信息,与MQTranSendService相同:
	// 使用会话池时为接收者名称对应的会话,否则为单MQ连接;没有对应的会话时返回null
	public static MQConnectionInfo getConnectionInfo(String receiverName) {
		// Without a session pool, one connection info serves every receiver, even a null name.
		if (!GlobalVar.useSessionPool)
			return GlobalVar.connectionInfo;
		MQConnectionInfo connectionInfo = null;
		if (receiverName != null)
			connectionInfo = (MQConnectionInfo) GlobalVar.sessionPool.get(receiverName);
		// With a session pool, a null or unknown receiver name gives null after a logged note.
		// recvFile then returns 1, and getReceiveFileList returns an empty list.
		if (connectionInfo == null)
			ResSystem.getLog().note("接收者:" + receiverName + "没有对应的MQ会话,无法取得与队列管理器的连接!");
		return connectionInfo;
	}

	// 与队列管理器失去联系或队列管理器停止运行(与MQTranSendService相同的原因代码)
	public static boolean isConnectionLost(MQException exc) {
		return exc.completionCode == 2
				&& (exc.reasonCode == 2009 || exc.reasonCode == 2202 || exc.reasonCode == 2203);
	}

	// 以浏览方式读取消息ID为msgid的文件控制消息,不存在时返回null
	public static FileTransControlMsg browseFileTransControlMsg(MQQueue fileTransControlQueue,
			byte[] msgid) throws Exception {
		MQMessage message;
		try {
			// 浏览第一条匹配的消息
			message = getMessage(fileTransControlQueue, msgid, 8208, 0);
		} catch (MQException exc) {
			// This reason code is the case answered with null; any other MQException propagates.
			if (exc.reasonCode == 2033)
				return null;
			throw exc;
		}
		byte[] buffer = new byte[message.getDataLength()];
		message.readFully(buffer);
		FileTransControlMsg fileTransControlMsg = new FileTransControlMsg();
		fileTransControlMsg.unPackMsgData(buffer);
		return fileTransControlMsg;
	}

	// 取队列中消息ID为msgid的一条消息
	private static MQMessage getMessage(MQQueue queue, byte[] msgid, int options,
			int waitInterval) throws Exception {
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		gmo.options = options;
		gmo.waitInterval = waitInterval;
		// Matching on the message ID set below returns only this chunk's messages, since every
		// chunk has its own 24-byte msgid.
		gmo.matchOptions = 1;
		MQMessage message = new MQMessage();
		message.messageId = msgid;
		queue.get(message, gmo);
		return message;
	}

	// 接收文件数据，完成文件块的接收工作
	// /@return int 返回0表示正确，返回1表示错误（从连接池中取得一个连接失败），
	// 返回2表示与MQ队列管理器失去联系或MQ队列管理器已经停止运行，返回-1表示接收失败
	public int recvFile(String receiverName) {
		int iRetVal = 0;
		MQConnection connection = null;
		MQConnectionInfo connectionInfo = getConnectionInfo(receiverName);
		if (connectionInfo == null)
			return 1;

		// 取连接池的一个单实例引用
		MQConnectionPool connectionPool = MQConnectionPool.getSingleInstance();

		MQQueue fileTransControlQueue = null;
		MQQueue fileTransDataQueue = null;
		MQQueue fileTransFinishedControlQueue = null;
		RandomAccessFile writeAccess = null;
		// One temporary file per chunk, named by the hex msgid, so parallel chunks do not share a
		// file; its name also tags the error messages.
		File recvFile = new File(GlobalVar.tempPath + "/recv/"
				+ ByteBuffer.ByteToHex(msgid));

		try {
			// 获得消息队列管理器的连接对象
			connection = connectionPool.getConnection(connectionInfo);
			if (connection == null)
				return 1;

			// 浏览该文件块的控制消息（浏览及输入方式打开）
			fileTransControlQueue = connection.getConnection().accessQueue(
					GlobalVar.fileTransControlQueueName, 8202, "", "", "mqm");
			// The control message is only browsed here, so it stays on the queue until it is
			// removed after the data is in.
			FileTransControlMsg fileTransControlMsg = browseFileTransControlMsg(
					fileTransControlQueue, msgid);
			if (fileTransControlMsg == null)
				throw new Exception("不存在文件控制消息!");
			long transFileDataSize = Long.parseLong(fileTransControlMsg.dataSize);

			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName() + "开始接收:"
					+ fileTransControlMsg.fileName + "文件中的第:"
					+ fileTransControlMsg.chunkNum + "块对应的数据！");

			// 取该文件块的数据消息,按块内偏移写入临时文件
			fileTransDataQueue = connection.getConnection().accessQueue(
					fileTransControlMsg.queueName, 8194, "", "", "mqm");
			writeAccess = new RandomAccessFile(recvFile, "rw");
			byte[] msgDataSize = new byte[Constants.MSGDATASIZE_LENGTH];
			byte[] fileOffset = new byte[Constants.OFFSET_LENGTH];
			long recvDataSize = 0;
			// The loop ends once the summed data lengths reach dataSize. A get that finds nothing
			// within its wait throws MQException, which ends the chunk with -1 or 2.
			while (recvDataSize < transFileDataSize) {
				long startTime = System.currentTimeMillis();
				// 等待方式获取（数据消息在完成消息之前已经放入队列）
				MQMessage message = getMessage(fileTransDataQueue, msgid, 8193, 3000);
				// Only the time spent in get counts as receive time.
				transInfo.setTotalReceivedTime(System.currentTimeMillis() - startTime);

				// Each data message holds a 10-byte size, a 20-byte in-chunk offset, then the
				// data. Both numbers are space-padded text, e.g. "4096" padded to 10 bytes.
				message.readFully(msgDataSize);
				message.readFully(fileOffset);
				byte[] data = new byte[Integer.parseInt(new String(msgDataSize).trim())];
				message.readFully(data);
				// Seeking to the carried offset puts each segment in place, whatever order the
				// messages come in.
				writeAccess.seek(Long.parseLong(new String(fileOffset).trim()));
				writeAccess.write(data);

				recvDataSize += data.length;
				transInfo.setTotalReceivedSize(data.length);
			}
			// Cuts any longer leftover content of a reused temporary file back to this chunk's
			// size.
			writeAccess.setLength(transFileDataSize);
			writeAccess.close();
			// Cleared so that finally does not close it a second time.
			writeAccess = null;

			// 取走该文件块的完成消息及控制消息
			fileTransFinishedControlQueue = connection.getConnection().accessQueue(
					GlobalVar.fileTransControlFinishQueueName, 8194, "", "", "mqm");
			// Finish and control messages are removed only after all data is written, so until
			// then the chunk still shows in getReceiveFileList.
			getMessage(fileTransFinishedControlQueue, msgid, 8192, 0);
			getMessage(fileTransControlQueue, msgid, 8192, 0);

			synchronized (synObjectTrans) {
				// If no entry is registered for msgid, the file is kept but its path is not
				// recorded, and 0 is still returned.
				RecvFileControl recvFileControl = (RecvFileControl) hRecvFileControl.get(msgid);
				if (recvFileControl != null)
					recvFileControl.recvFileName = recvFile.getPath();
			}
		} catch (MQException exc) {
			iRetVal = -1;
			ResSystem.getLog().reportException(exc, "从队列管理器:"
					+ connectionInfo.getQueueManagerName() + "接收文件数据失败!对应的文件块为:"
					+ recvFile.getName());
			// A lost connection returns 2 and destroys every pooled connection for this connection
			// info.
			if (isConnectionLost(exc)) {
				iRetVal = 2;
				// 释放连接池中所有的MQ连接对象
				connectionPool.destoryAllConnection(connectionInfo);
			}
		} catch (Exception exc) {
			iRetVal = -1;
			ResSystem.getLog().reportException(exc, "从队列管理器:"
					+ connectionInfo.getQueueManagerName() + "接收文件数据失败!对应的文件块为:"
					+ recvFile.getName());
		} finally {
			// 释放所有相关的资源（队列管理器失去联系时,队列已随连接销毁）
			try {
				if (writeAccess != null)
					writeAccess.close();
				if (iRetVal != 2) {
					MQQueue[] queues = { fileTransControlQueue, fileTransDataQueue,
							fileTransFinishedControlQueue };
					for (int i = 0; i < queues.length; i++)
						if (queues[i] != null)
							queues[i].close();
				}
			} catch (Exception exc) {
				ResSystem.getLog().reportException(exc, exc.getLocalizedMessage());
			}

			// 释放这次连接
			connectionPool.freeConnection(connection);
		}

		return iRetVal;
	}
}
