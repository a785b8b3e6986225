/*
 * Sends one file, or one chunk of a file set, through IBM MQ as a series of datagram messages that
 * all carry the same message ID, and resumes an interrupted transfer where it stopped. sendFile is
 * the entry point. It finds or builds the SendFileControl progress record for msgid in the shared
 * hSendFileControl map, optionally restoring it from a temp file. It then browses the control and
 * finish queues by message ID to decide whether to send a fresh control message, resume the data,
 * or only post the finish message. The data is read from the file in segments and put one message
 * per segment, the progress record is updated and optionally persisted after each put, and the
 * finish message is put last. Return codes are 0 for success, 1 when the pool gives no connection,
 * 2 when the queue manager is lost (the pool's connections are then destroyed), and -1 for any
 * other failure.
 */
package com.zalroren.mqtrans.services;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.mqtrans.model.Constants;
import com.zalroren.mqtrans.model.FileTransControlMsg;
import com.zalroren.mqtrans.model.SendFileControl;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.util.ByteBuffer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * One instance serves one transfer identified by msgid; the private no-argument constructor forces
 * callers to supply the message ID, the control message and the shared progress map.
 */
public class MQTranSendService {
	// 发送文件的控制消息
	private FileTransControlMsg fileTransControlMsg = null;
	// 消息在发送队列中保存的消息ID
	private byte[] msgid = null;
	// 对应的收取该文件数据的客户名称
	private String receiver = null;
	// 用来记录该发送文件的进度信息数据
	private TransInfo transInfo = null;
	/**
	 * Maps msgid to its SendFileControl progress record and is shared with the caller; every read
	 * and write of it in this class happens inside synchronized (synObjectTrans).
	 */
	public Map hSendFileControl = null;
	/**
	 * Lock object supplied by the caller, so that all instances working on the same map serialize
	 * their lookups and inserts on one monitor.
	 */
	public Object synObjectTrans = null;

	// 缺省的构造函数（此类不提供）
	private MQTranSendService() {
	}

	// 构造函数
	// /@param byte[] msgid 消息ID
	// /@param FileTransControlMsg fileTransControlMsg 发送的文件控制消息
	public MQTranSendService(byte[] msgid,
			FileTransControlMsg fileTransControlMsg, TransInfo transInfo,
			Map hSendFileControl, Object synObjectTrans) {
		// 对要发送的文件控制消息fileTransControlMsg 赋值
		this.fileTransControlMsg = fileTransControlMsg;
		// Receives the progress totals (sent size, finished size, put time) that sendFile reports
		// while it runs.
		this.transInfo = transInfo;
		// 对发送消息的消息ID变量msgid 赋值
		this.msgid = msgid;
		// 赋值收取该文件数据的客户名称
		receiver = fileTransControlMsg.receiverName;

		// The map and the lock are kept by reference, so records added here are visible to the
		// caller and to other instances that hold the same map.
		this.hSendFileControl = hSendFileControl;
		this.synObjectTrans = synObjectTrans;
	}

	// 发送文件控制消息，提供给数据客户端提出传输要求
	// /@param MQConnection connection 与队列管理器的一个连接对象
	// /@return int 返回0表示正确，返回2表示与MQ队列管理器失去联系或MQ队列管理器已经停止运行，
	// 返回-1表示发送失败
	private int sendFileTransControlMsg(MQConnection connection) {
		// 定义消息的队列对象
		MQQueue fileTransControlQueue = null;
		// Starts at -1, so any exception that is not reclassified below yields -1. Only a put that
		// completes sets 0, and only the three connection-loss reasons set 2.
		int iRetVal = -1;

		// 取当前连接对象连接的MQ队列管理器的信息对象
		MQConnectionInfo connectionInfo = connection.getConnectionInfo();

		// 取服务连接器类型为连接模式
		boolean connectFlag = connectionInfo.getConnectFlag();

		// 取连接池的一个单实例引用
		MQConnectionPool connectionPool = MQConnectionPool.getSingleInstance();

		// 生成消息对象
		MQMessage message = new MQMessage();

		// 放置消息的一些属性对象
		MQPutMessageOptions pmo = new MQPutMessageOptions();

		// 进行消息发送（文件控制消息）
		try {
			// 获取发送消息的队列（输出方式打开,队列管理器停顿时失败）
			fileTransControlQueue = connection.getConnection().accessQueue(
					GlobalVar.fileTransControlQueueName,
					8208, "", "", "mqm");

			// 设置发送消息的格式（数据报消息）
			message.messageType = 8;
			// Eight blanks as the format name; every message this class builds uses the same
			// value, and the browse methods set it again before their get.
			message.format = "        ";
			// The shared msgid is what isExistFileTransControlMsg later matches on when it browses
			// this queue, so it links the control message to the data and finish messages of the
			// same transfer.
			message.messageId = msgid;

			// 发送的文件控制消息
			message.write(fileTransControlMsg.packMsgData());

			// 判断是否设置消息为持久
			if (GlobalVar.isMsgPersist)
				message.persistence = 1;
			else
				message.persistence = 0;

			// If put throws, the assignment to 0 is skipped and the catch blocks decide between -1
			// and 2.
			fileTransControlQueue.put(message, pmo);
			iRetVal = 0;
		} catch (MQException exc) {
			// 处理异常（队列管理器返回的异常）
			if (connectFlag == false) {
				// When the connect flag is false the log omits host name and port; both branches
				// otherwise report the same queue manager and file path.
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}

			// 如果返回请求的连接以存在,且与队列管理器的连接出现问题
			// 可能是队列管理器失去联系或队列管理器停止运行
			if (exc.completionCode == 2) {
				// Only these three reason codes count as loss of the queue manager. Any other MQ
				// failure returns -1 and leaves the pool's connections in place.
				if ((exc.reasonCode == 2009)// 与队列管理器的连接已经断开
						|| (exc.reasonCode == 2202)
						|| (exc.reasonCode == 2203)) {// 连接正在停顿或停止
					// 设置返回代码
					iRetVal = 2;
					// 释放连接池中所有的MQ连接对象
					connectionPool.destoryAllConnection(connectionInfo);
				}
			}
		} catch (Exception exc) {
			// 处理异常
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}
		} finally {
			try {
				// When the code is 2, close is skipped, because destoryAllConnection above has
				// already torn down the connection this queue handle belonged to.
				if (iRetVal != 2) {// 如果队列管理器还在工作,就可以关闭队列
					if (fileTransControlQueue != null) {
						// 关闭该队列
						fileTransControlQueue.close();
					}
				}// iRetVal==2条件成立,表示队列管理器已经失去连接
				// 那么在销毁所有的与该队列管理器的连接队列,表示该队列已经随
				// 队列管理器的销毁而被同时销毁了
			} catch (Exception exc) {
				// 关闭队列出现异常,记录日志
				if (connectFlag == false) {
					// A failure to close is only logged; it does not change the return value
					// already decided in the try or catch.
					ResSystem.getLog().reportException(
							exc,
							"往队列管理器:" + connectionInfo.getQueueManagerName()
									+ "关闭" + GlobalVar.fileTransControlQueueName
									+ "队列失败!");
				} else {
					ResSystem.getLog().reportException(
							exc,
							"往队列管理器:" + connectionInfo.getQueueManagerName()
									+ "hostname:" + connectionInfo.getHostName()
									+ "端口号:" + connectionInfo.getPort() + "关闭"
									+ GlobalVar.fileTransControlQueueName
									+ "队列失败!");
				}
			}
		}

		// 返回所得
		return iRetVal;
	}

	// 判断是否存在传送该文件的完成消息（决定是该次传输需要进行传输文件数据工作）
	// /@param MQConnection connection 与队列管理器的一个连接对象
	// /@return boolean 返回true表示接收完成,返回false表示没有接收完成
	private boolean isExistFileTransControlFinishMsg(MQConnection connection)
			throws MQException, Exception {
		// 定义放置从MQ队列管理器中获得消息的对象
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// 定义消息的队列对象
		MQQueue fileTransControlQueue = null;
		// 返回的控制逻辑变量
		boolean bRetVal = false;

		// 取当前连接对象连接的MQ队列管理器的信息对象
		MQConnectionInfo connectionInfo = connection.getConnectionInfo();

		// 取服务连接器类型为连接模式
		boolean connectFlag = connectionInfo.getConnectFlag();

		// 取连接池的一个单实例引用
		MQConnectionPool.getSingleInstance();

		// 生成消息对象
		MQMessage message = new MQMessage();

		// 进行消息浏览（文件数据完成消息）
		try {
			// 以浏览方式打开完成消息队列(查看是否存在与要发送的文件对应的消息ID的完成消息)
			fileTransControlQueue = connection.getConnection().accessQueue(
					GlobalVar.fileTransControlFinishQueueName,
					8200, "", "", "mqm");

			// 设置获取消息的选项（浏览方式获取）
			gmo.options = 8288;
			// 设置等待时间
			gmo.waitInterval = 300;
			// 按消息ID匹配
			gmo.matchOptions = 1;
			// 设置取消息的MsgID
			message.messageId = msgid;
			// Matching is by message ID only, so messageType and format here do not narrow which
			// message is browsed.
			message.messageType = 8;
			message.format = "        ";
			try {
				// 从完成消息队列中浏览消息
				fileTransControlQueue.get(message, gmo);
				// Reached only when a message with msgid was found within the wait interval.
				// Because the get is a browse, the message stays on the finish queue.
				bRetVal = true;
			} catch (MQException exc) {
				if (exc.completionCode == 2) {
					// No finish message for msgid means the transfer is not yet acknowledged as
					// finished, so false is returned normally rather than treated as an error.
					if (exc.reasonCode == 2033) {// 没有接收到完成消息
						bRetVal = false;
					} else {// 出现其它异常（异常高层,在catch捕获）
						// Any other failed get goes to the outer MQException handler, which logs
						// it and rethrows it to sendFile.
						throw exc;
					}
				}
			}
		} catch (MQException exc) {
			// 处理异常（队列管理器返回的异常）
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						exc,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "中判断发送文件控制消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "中判断发送文件控制消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}
			// Rethrown so that sendFile's own catch decides between -1 and 2 and releases the
			// connection.
			throw (exc);
		} catch (Exception ex) {
			// 处理异常
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						ex,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "中判断发送文件控制完成消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						ex,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "中判断发送文件控制完成消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}

			throw (ex);
		} finally {
			try {
				// The queue is closed on every path here, including connection loss, unlike the
				// two send methods, which skip the close when they return 2.
				if (fileTransControlQueue != null) {
					// 关闭该队列
					fileTransControlQueue.close();
				}
			} catch (Exception exc) {
				// 关闭队列出现异常,记录日志
				if (connectFlag == false) {
					// Close failures are logged and swallowed, so they never replace the result or
					// the exception already in flight.
					ResSystem.getLog().reportException(
							exc,
							"在队列管理器:" + connectionInfo.getQueueManagerName()
									+ "关闭"
									+ GlobalVar.fileTransControlQueueName
									+ ".FINISH队列失败!");
				} else {
					ResSystem.getLog().reportException(
							exc,
							"在队列管理器:" + connectionInfo.getQueueManagerName()
									+ "hostname:" + connectionInfo.getHostName()
									+ "端口号:" + connectionInfo.getPort() + "关闭"
									+ GlobalVar.fileTransControlQueueName
									+ ".FINISH队列失败!");
				}
			}
		}

		// 返回所获得的逻辑变量值
		return bRetVal;
	}

	// 判断是否存在传送该文件的控制明细消息（决定是否继续进行数据的传输）
	// /@param MQConnection connection 与队列管理器的一个连接对象
	// /@return boolean 返回true表示存在该控制消息,返回false表示不存在
	private boolean isExistFileTransControlMsg(MQConnection connection)
			throws MQException, Exception {
		// 定义放置从MQ队列管理器中获得消息的对象
		MQGetMessageOptions gmo = new MQGetMessageOptions();
		// 定义消息的队列对象
		MQQueue fileTransControlQueue = null;
		// 返回的控制逻辑变量
		boolean bRetVal = false;

		// 取当前连接对象连接的MQ队列管理器的信息对象
		MQConnectionInfo connectionInfo = connection.getConnectionInfo();

		// 取服务连接器类型为连接模式
		boolean connectFlag = connectionInfo.getConnectFlag();

		// 取连接池的一个单实例引用
		MQConnectionPool.getSingleInstance();

		// 生成消息对象
		MQMessage message = new MQMessage();

		// 进行消息浏览（文件控制消息）
		try {
			// 以浏览方式打开控制消息队列(查看是否存在与要发送的文件对应的消息ID的控制消息)
			fileTransControlQueue = connection.getConnection().accessQueue(
					GlobalVar.fileTransControlQueueName,
					8200, "", "", "mqm");

			// 设置获取消息的选项（浏览方式获取）
			gmo.options = 8288;
			// 设置等待时间
			gmo.waitInterval = 300;
			// 按消息ID匹配
			gmo.matchOptions = 1;

			// 设置取消息的MsgID
			message.messageId = msgid;
			// As in the finish-queue check, only the message ID is compared, so these two fields
			// do not restrict the match.
			message.messageType = 8;
			message.format = "        ";

			try {
				// 从发送控制明细消息队列中浏览消息
				fileTransControlQueue.get(message, gmo);
				// True means a control message for this transfer is still on the control queue.
				// sendFile then resumes from the recorded progress instead of sending a new
				// control message.
				bRetVal = true;
			} catch (MQException exc) {
				if (exc.completionCode == 2) {
					// With no control message, sendFile restarts the transfer from zero and puts a
					// new control message.
					if (exc.reasonCode == 2033) {
						// 不存在该控制消息
						bRetVal = false;
					} else {
						// 出现其它异常（异常高层,在catch捕获）
						throw exc;
					}
				}
			}
		} catch (MQException exc) {
			// 处理异常（队列管理器返回的异常）
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						exc,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "中判断发送文件控制消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "中判断发送文件控制消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}

			// Propagated to sendFile, which logs it again at its own level and maps it to -1 or 2.
			throw (exc);
		} catch (Exception ex) {
			// 处理异常
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						ex,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "中判断发送文件控制消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						ex,
						"在队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "中判断发送文件控制消息是否存在失败!"
								+ "对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}

			throw (ex);
		} finally {
			try {
				// Closed unconditionally after the browse; a failed close is only logged.
				if (fileTransControlQueue != null) {
					// 关闭该队列
					fileTransControlQueue.close();
				}
			} catch (Exception exc) {
				// 关闭队列出现异常,记录日志
				if (connectFlag == false) {
					ResSystem.getLog().reportException(
							exc,
							"在队列管理器:" + connectionInfo.getQueueManagerName()
									+ "关闭"
									+ GlobalVar.fileTransControlQueueName
									+ "队列失败!");
				} else {
					ResSystem.getLog().reportException(
							exc,
							"在队列管理器:" + connectionInfo.getQueueManagerName()
									+ "hostname:" + connectionInfo.getHostName()
									+ "端口号:" + connectionInfo.getPort() + "关闭"
									+ GlobalVar.fileTransControlQueueName
									+ "队列失败!");
				}
			}
		}

		// 返回所获得的逻辑变量值
		return bRetVal;
	}

	// 发送文件结束消息，通知客户端队列管理器对应的文件结束传输
	// /@param MQConnection connection 与队列管理器的一个连接对象
	// /@return int 返回0表示正确，返回2表示与MQ队列管理器失去联系或MQ队列管理器已经停止运行，
	// 返回-1表示发送失败
	private int sendFileTransFinishedMsg(MQConnection connection) {
		// 定义消息的队列对象
		MQQueue fileTransFinishedControlQueue = null;
		// 生成消息对象
		MQMessage message = new MQMessage();
		// 放置消息的一些属性对象
		MQPutMessageOptions pmo = new MQPutMessageOptions();
		// Same result convention as sendFileTransControlMsg: 0 after a completed put, 2 for the
		// three connection-loss reasons, otherwise -1.
		int iRetVal = -1;

		// 取当前连接对象连接的MQ队列管理器的信息对象
		MQConnectionInfo connectionInfo = connection.getConnectionInfo();

		// 取服务连接器类型为连接模式
		boolean connectFlag = connectionInfo.getConnectFlag();

		// 取连接池的一个单实例引用
		MQConnectionPool connectionPool = MQConnectionPool.getSingleInstance();

		// 发送文件完成消息
		try {
			// 获取发送消息的队列（输出方式打开,队列管理器停顿时失败）
			fileTransFinishedControlQueue = connection.getConnection()
					.accessQueue(
							GlobalVar.fileTransControlFinishQueueName,
							8208, "",
							"", "mqm");

			// 设置发送消息的格式（数据报消息）
			message.messageType = 8;
			message.format = "        ";
			message.messageId = msgid;
			// The receiver name, taken from the control message in the constructor, becomes the
			// correlation ID of the finish message, encoded with the platform default charset.
			message.correlationId = receiver.getBytes();

			// 判断是否设置消息为持久
			if (GlobalVar.isMsgPersist)
				message.persistence = 1;
			else
				message.persistence = 0;

			// 获取该发送文件的文件对象
			File sendFile = new File(fileTransControlMsg.dirName + "/"
					+ fileTransControlMsg.fileName);
			// 该发送文件的长度的对象
			long fileLength = 0;
			// A missing file is not an error here; its length is simply reported as 0 in the
			// finish message.
			if (sendFile.exists())
				fileLength = sendFile.length();

			// 定义消息各参数的字节变量
			byte[] chunkCount = new byte[Constants.CHUNKCOUNT_LENGTH];
			// The fields are fixed width, with sizes from Constants. Each is filled with spaces
			// (0x20) and then overwritten from the left, so a file length of 1048576 is sent as
			// the seven bytes "1048576" followed by spaces up to SENDEDDATASIZE_LENGTH.
			byte[] chunkNum = new byte[Constants.CHUNKNUM_LENGTH];
			byte[] tradeCode = new byte[Constants.TRADECODE_LENGTH];
			byte[] fileLengthBytes = new byte[Constants.SENDEDDATASIZE_LENGTH];

			// 对变量进行初始化
			ByteBuffer.memset(tradeCode, (byte) 0x20);
			ByteBuffer.memset(chunkCount, (byte) 0x20);
			ByteBuffer.memset(chunkNum, (byte) 0x20);
			ByteBuffer.memset(fileLengthBytes, (byte) 0x20);

			// 赋值
			ByteBuffer.memcpy(chunkCount, 0, (fileTransControlMsg.chunkCount)
					.getBytes(), 0, (fileTransControlMsg.chunkCount).getBytes().length);
			ByteBuffer.memcpy(chunkNum, 0, (fileTransControlMsg.chunkNum)
					.getBytes(), 0, (fileTransControlMsg.chunkNum).getBytes().length);
			ByteBuffer.memcpy(tradeCode, 0, (fileTransControlMsg.tradeCode)
					.getBytes(), 0, (fileTransControlMsg.tradeCode).getBytes().length);
			ByteBuffer.memcpy(fileLengthBytes, 0, Long.toString(fileLength)
					.getBytes(), 0, Long.toString(fileLength).getBytes().length);

			// Body layout in write order: chunk count, chunk number, description, trade code, file
			// length. A receiver has to parse the fields in exactly this order and with these
			// widths.
			message.write(chunkCount);
			message.write(chunkNum);

			byte[] desc = new byte[Constants.DESC_LENGTH];
			// The description block is padded with spaces like the other fields, then filled with
			// host name, IP address and file name joined by colons.
			ByteBuffer.memset(desc, (byte) 0x20);
			// 主机名:ip地址:文件名
			String descText = fileTransControlMsg.hostName + ":"
					+ fileTransControlMsg.ipAddress + ":"
					+ fileTransControlMsg.fileName;
			ByteBuffer.memcpy(desc, 0, descText.getBytes(), 0, (descText.getBytes()).length);
			message.write(desc);

			message.write(tradeCode);
			message.write(fileLengthBytes);

			// 发送消息
			fileTransFinishedControlQueue.put(message, pmo);
			// Set only after the finish message has been put; sendFile returns this value to its
			// caller.
			iRetVal = 0;
		} catch (MQException exc) {
			// 处理异常（队列管理器返回的异常）
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}

			// 如果返回请求的连接以存在,且与队列管理器的连接出现问题
			// 可能是队列管理器失去联系或队列管理器停止运行
			if (exc.completionCode == 2) {
				// As with the control message, only these three reasons trigger the return code 2
				// and the destruction of the pool's connections.
				if ((exc.reasonCode == 2009)// 与队列管理器的连接已经断开
						|| (exc.reasonCode == 2202)
						|| (exc.reasonCode == 2203)) {// 连接正在停顿或停止
					// 设置返回代码
					iRetVal = 2;

					// 释放连接池中所有的MQ连接对象
					connectionPool.destoryAllConnection(connectionInfo);
				}
			}
		} catch (Exception exc) {
			// 处理异常
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "发送文件控制消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}
		} finally {
			try {
				// Skipping the close when the code is 2 mirrors sendFileTransControlMsg: the
				// connection has already been destroyed.
				if (iRetVal != 2) {// 如果队列管理器还在工作,就可以关闭队列
					if (fileTransFinishedControlQueue != null) {
						// 关闭该队列
						fileTransFinishedControlQueue.close();
					}
				}// iRetVal==2条件成立,表示队列管理器已经失去连接
				// 那么在销毁所有的与该队列管理器的连接队列,表示该队列已经随
				// 队列管理器的销毁而被同时销毁了
			} catch (Exception exc) {
				// 关闭队列出现异常,记录日志
				if (connectFlag == false) {
					ResSystem.getLog().reportException(
							exc,
							"往队列管理器:" + connectionInfo.getQueueManagerName()
									+ "关闭"
									+ GlobalVar.fileTransControlFinishQueueName
									+ "队列失败!");
				} else {
					ResSystem.getLog().reportException(
							exc,
							"往队列管理器:" + connectionInfo.getQueueManagerName()
									+ "hostname:" + connectionInfo.getHostName()
									+ "端口号:" + connectionInfo.getPort() + "关闭"
									+ GlobalVar.fileTransControlFinishQueueName
									+ "队列失败!");
				}
			}
		}

		// 返回所得
		return iRetVal;
	}

	// 发送文件数据，完成文件数据的发送工作
	// /@return int 返回0表示正确，返回1表示错误（从连接池中取得一个连接失败），
	// 返回2表示与MQ队列管理器失去联系或MQ队列管理器已经停止运行，返回-1表示发送失败
	public int sendFile() {
		// 返回结果值变量
		int iRetVal = 0;
		// 声明定位的队列管理器相关信息的结构对象
		MQConnection connection = null;
		// The target queue manager comes from the session pool, keyed by the receiver name, when
		// useSessionPool is set; otherwise the single global connection info is used.
		MQConnectionInfo connectionInfo = null;
		// 当使用用户Session指定的接收队列管理器时
		if (GlobalVar.useSessionPool)
			connectionInfo = (MQConnectionInfo) GlobalVar.sessionPool
					.get(fileTransControlMsg.receiverName);
		else
			connectionInfo = GlobalVar.connectionInfo;

		// 取连接池的一个单实例引用
		MQConnectionPool connectionPool = MQConnectionPool.getSingleInstance();

		// 该次传输的发送控制信息对象
		SendFileControl sendFileControl = null;
		// 文件读写访问对象
		RandomAccessFile readAccess = null;
		// Opened only when control messages are persisted; it is used to rewrite the progress
		// record after every segment.
		RandomAccessFile writeAccess = null;
		// 在判断是否持久保存SendFileControl对象时使用的文件对象
		File contorlMsgPersistFile = null;

		// 用于发送文件传输数据的队列消息对象
		MQQueue fileTransDataQueue = null;

		// 记录总偏移量
		long offsetFile = 0;
		// 记录文件偏移
		long seekOffset = 0;
		// Declared outside the try, together with seekOffset and segNumber, so the generic catch
		// can log where the transfer stopped.
		int sendDataLength = 0;
		// 发送文件数据的段数
		long segNumber = 0;

		try {
			// 判断是否已经有了该发送文件的信息
			boolean flag = false;
			// 当控制消息持久时,且持久文件存在时,需要从文件中读入该文件的控制信息
			if (GlobalVar.isControlMsgPersist) {
				// One persisted progress file per transfer, named by the hex form of msgid under
				// tempPath/send/.
				contorlMsgPersistFile = new File(GlobalVar.tempPath + "/send/"
						+ ByteBuffer.ByteToHex(msgid));
				if (contorlMsgPersistFile.exists()) {
					// The fields are seeded from the control message first and then passed through
					// unPackMsgData with the persisted bytes, which may overwrite them with the
					// saved progress.
					sendFileControl = new SendFileControl();
					sendFileControl.chunkCount = fileTransControlMsg.chunkCount;
					sendFileControl.chunkFileName = fileTransControlMsg.chunkFileName;
					sendFileControl.chunkNum = fileTransControlMsg.chunkNum;
					sendFileControl.dataSize = fileTransControlMsg.dataSize;
					sendFileControl.offsetFile = fileTransControlMsg.offsetFile;
					sendFileControl.segSize = fileTransControlMsg.segSize;

					readAccess = new RandomAccessFile(contorlMsgPersistFile,
							"r");
					// The whole persisted file is read into one buffer whose size is the file
					// length cast to int.
					byte[] buffer = new byte[(int) contorlMsgPersistFile
							.length()];
					// 从该持久缓存文件中读入该SendFileControl类的信息
					readAccess.readFully(buffer);
					readAccess.close();
					readAccess = null;

					sendFileControl.unPackMsgData(buffer);

					// 取得SendFileControl对象信息后,添加到hSendFileControl
					synchronized (synObjectTrans) {
						// A restored record replaces any record already in the map for this msgid,
						// and flag = true skips the lookup below.
						hSendFileControl.put(msgid, sendFileControl);
						// 表示已经添加该SendFileControl对象信息
						flag = true;
					}
				}

				contorlMsgPersistFile = null;
			}

			if (!flag) {
				// 从队列中取得该次传输的信息对象
				synchronized (synObjectTrans) {
					// The lookup and the insert share one synchronized block, so two threads
					// handling the same msgid end up with the same record.
					sendFileControl = (SendFileControl) hSendFileControl
							.get(msgid);
					// 不存在时新建该次传输的信息对象
					if (sendFileControl == null) {
						sendFileControl = new SendFileControl();
						sendFileControl.chunkCount = fileTransControlMsg.chunkCount;
						sendFileControl.chunkFileName = fileTransControlMsg.chunkFileName;
						sendFileControl.chunkNum = fileTransControlMsg.chunkNum;
						sendFileControl.dataSize = fileTransControlMsg.dataSize;
						sendFileControl.offsetFile = fileTransControlMsg.offsetFile;
						sendFileControl.segSize = fileTransControlMsg.segSize;
						hSendFileControl.put(msgid, sendFileControl);
					}
				}
			}

			// 判断该次文件发送是否已经完成,完成就可以结束该次传输
			if (sendFileControl.isFinished) {
				// An already finished transfer reports its full size as both sent and finished,
				// deletes its progress file, and returns 0 without touching MQ. The return still
				// runs the finally block.
				transInfo.setTotalSendedSize(sendFileControl.sendedDataSize);
				transInfo.setTotalFinishedSize(sendFileControl.sendedDataSize);
				
				// 删除该文件对应的控制信息文件
				contorlMsgPersistFile = new File(GlobalVar.tempPath
						+ "/send/" + ByteBuffer.ByteToHex(msgid));
				// The result of delete is ignored; a missing file is not an error.
				contorlMsgPersistFile.delete();
				
				// 直接返回,0表成功
				return iRetVal;
			}
			// The segment size stored in the progress record overrides the message's value, so a
			// resumed transfer cuts segments the same way as before and its offsets stay
			// consistent.
			fileTransControlMsg.segSize = sendFileControl.segSize;

			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName()
					+ "开始取与队列管理器的连接！");
			// 获得消息队列管理器的连接对象
			connection = connectionPool.getConnection(connectionInfo);
			// With no connection the method returns 1, and the finally block still runs before the
			// method exits.
			if (connection == null) {
				// 设置返回代码
				iRetVal = 1;
				return iRetVal;
			} else {
				// 获得连接中的队列管理器信息对象
				connectionInfo = connection.getConnectionInfo();
			}
			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName()
					+ "成功取得与队列管理器的连接！");

			// 是否存在该文件的控制明细消息
			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName()
					+ "开始判断传输的数据客户端与MQ队列管理器的一致性！");
			// Decision table. Control message present and finish message present: return 0.
			// Control message present and every byte recorded as sent: only put the finish
			// message. Control message present otherwise: resume from sendedDataSize. No control
			// message: return 0 if messages are persistent and all data was sent; otherwise reset
			// the progress and put a new control message.
			if (isExistFileTransControlMsg(connection)) {// 存在文件的控制信息,还可以传输文件
																// 判断是否存在传输文件完成消息(可能对应的添加应用已经停止工作)
				if (isExistFileTransControlFinishMsg(connection)) {
					// 存在文件完成消息,那么设置返回值为0,表示传输完成
					iRetVal = 0;
					return iRetVal;
				} else if (Long.parseLong(fileTransControlMsg.dataSize) == sendFileControl.sendedDataSize) {
					// All data was sent earlier but no finish message exists yet, so only the
					// finish message is put, and its result is stored in sendFileControl.retVal.
					transInfo.setTotalSendedSize(sendFileControl.sendedDataSize);
					transInfo.setTotalFinishedSize(sendFileControl.sendedDataSize);
					// 数据已经传输完成,需要发送传送完成消息通知队列管理器接收文件的服务程序
					int transStatus = sendFileTransFinishedMsg(connection);
					if (transStatus == 0) {
						sendFileControl.retVal = 0;
						return iRetVal;
					} else {
						sendFileControl.retVal = transStatus;
						if (transStatus == 2)
							// 释放连接池中所有的MQ连接对象
							connectionPool.destoryAllConnection(connectionInfo);

						return transStatus;
					}
				}
			} else {
				// 消息持久时,若该文件数据已经全部发送,则不再重新发送
				if (GlobalVar.isMsgPersist
						&& Long.parseLong(fileTransControlMsg.dataSize) == sendFileControl.sendedDataSize) {
					// Here only the finished total is updated before returning 0, because the data
					// messages were persistent and were already put.
					transInfo.setTotalFinishedSize(sendFileControl.sendedDataSize);

					return iRetVal;
				}
			
				// 不存在传输文件控制消息（也有可能是以前发送的控制消息已经过期）
				// 这里需要刷新一下接收的数据量的大小
				sendFileControl.sendedDataSize = 0;
				// A new control message starts the receiver afresh, so the recorded progress is
				// cleared and every segment is sent again from offsetFile.
				sendFileControl.sendedSegNum = 0;

				// 发送该文件的控制明细消息
				iRetVal = sendFileTransControlMsg(connection);
				// A failure to put the control message (-1 or 2) ends the transfer before any data
				// is read.
				if (iRetVal != 0)
					return iRetVal;
			}
			
			// Reports what is already sent, which is 0 after a reset or the resumed amount
			// otherwise.
			transInfo.setTotalSendedSize(sendFileControl.sendedDataSize);
			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName()
					+ "成功完成判断传输的数据客户端与MQ队列管理器的一致性的工作！");

			// The numeric fields are kept as strings in the control message. A parse failure lands
			// in the generic catch and returns -1.
			int segSize = Integer.parseInt(fileTransControlMsg.segSize);
			long transFileDataSize = Long.parseLong(fileTransControlMsg.dataSize);

			// 根据发送文件的控制信息获取的发送文件数据的偏移字
			offsetFile = Long.parseLong(fileTransControlMsg.offsetFile);
			// 发送的文件数据长度变量
			sendDataLength = 0;

			// 获取该次发送文件的文件对象
			File sendFile = new File(fileTransControlMsg.dirName + "/"
					+ fileTransControlMsg.fileName);
			// readAccess was closed and set to null after the restore, so it can be reused here
			// for the data file.
			readAccess = new RandomAccessFile(sendFile, "r");

			if (GlobalVar.isControlMsgPersist) {
				contorlMsgPersistFile = new File(GlobalVar.tempPath
						+ "/send/" + ByteBuffer.ByteToHex(msgid));
				// Mode "rw" creates the progress file if it is absent. It stays open for the whole
				// loop and is closed in finally.
				writeAccess = new RandomAccessFile(contorlMsgPersistFile, "rw");
			}

			// 依数据段的大小生成一合适大小的字节变量
			byte[] sendBuffer = new byte[segSize];

			// 判断该次发送文件的文件数
			if (Integer.parseInt(fileTransControlMsg.chunkCount) == 1) { // 发送的文件是单个文件
				// The chunk count only selects the debug text; the send logic below is the same in
				// both cases.
				DebuggingLog.printDetailedInfo("线程号:"
						+ Thread.currentThread().getName() + "开始发送:"
						+ fileTransControlMsg.dirName + "/"
						+ fileTransControlMsg.fileName + "文件对应的数据！");
			} else { // 发送的文件是文件集中的单个文件
				DebuggingLog.printDetailedInfo("线程号:"
						+ Thread.currentThread().getName() + "开始发送:"
						+ fileTransControlMsg.dirName + "/"
						+ fileTransControlMsg.fileName + "文件中的第:"
						+ fileTransControlMsg.chunkNum + "块对应的数据！");
			}

			// 重新调整发送文件的偏移
			seekOffset = offsetFile + sendFileControl.sendedDataSize;
			// Example of the start position: offsetFile 4096 with 8192 bytes already sent gives
			// seekOffset 12288.
			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName() + "在处理的文件偏移为1:"
					+ seekOffset + ":" + sendFileControl.sendedDataSize);
			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName() + "在处理的文件偏移为2:"
					+ offsetFile + ":" + sendFileControl.sendedDataSize);

			// 生成发送消息用的消息对象
			MQMessage message = new MQMessage();
			// 放置消息的一些属性对象
			MQPutMessageOptions pmo = new MQPutMessageOptions();
			
			// 获取发送消息的队列（输出方式打开,队列管理器停顿时失败）
			fileTransDataQueue = connection.getConnection().accessQueue(
					fileTransControlMsg.queueName,
					8208, "", "", "mqm");

			// 新生成的段数初始值的获取
			segNumber = sendFileControl.sendedSegNum;
			
			// 消息的附加数据字节变量
			byte[] msgDataSize = new byte[Constants.MSGDATASIZE_LENGTH];
			// Both fixed-width header fields are reused for every segment and refilled with spaces
			// before each write.
			byte[] fileOffset = new byte[Constants.OFFSET_LENGTH];

			// 循环完成数据的传送工作
			while (sendFileControl.sendedDataSize != transFileDataSize) {
				// 设置消息的持久属性
				if (GlobalVar.isMsgPersist)
					message.persistence = 1;
				else
					message.persistence = 0;

				// Each pass sends one segment of at most segSize bytes. For example, with dataSize
				// 10000 and segSize 4096 the passes send 4096, 4096 and 1808 bytes, and the loop
				// ends when sendedDataSize equals 10000. A file shorter than the declared range
				// makes readFully throw, which lands in the generic catch.
				message.messageType = 8;
				message.format = "        ";
				message.messageId = msgid;

				// 获取需要发送的文件数据的大小,不超过数据段大小
				sendDataLength = (int) Math.min(transFileDataSize - sendFileControl.sendedDataSize, segSize);

				// 重定位偏移
				readAccess.seek(seekOffset);
				// 读取数据,并进行数据发送（文件比控制消息所说的短时失败）
				readAccess.readFully(sendBuffer, 0, sendDataLength);
				
				// 段数增加
				segNumber++;

				// 生成发送消息的消息格式中的关联ID
				message.correlationId = Long.toString(segNumber).getBytes();
				
				// 对附加数据的处理
				ByteBuffer.memset(msgDataSize, (byte) 0x20);
				ByteBuffer.memset(fileOffset, (byte) 0x20);
				
				// 发送的数据的大小有可能超过这段数据区时,那么只能是截断
				int length = Long.toString(sendDataLength).getBytes().length;
				// A length whose decimal text is longer than MSGDATASIZE_LENGTH keeps only its
				// leading digits.
				if(length > Constants.MSGDATASIZE_LENGTH) length = Constants.MSGDATASIZE_LENGTH;
				ByteBuffer.memcpy(msgDataSize, 0, Long.toString(sendDataLength)
						.getBytes(), 0, length);
				message.write(msgDataSize);
				
				// 与上面一样也有可能被截断
				length = Long.toString(seekOffset - offsetFile).getBytes().length;
				// The offset written is relative to the start of this chunk and is taken before
				// seekOffset advances. The second 4096-byte segment therefore carries "4096", and
				// it is truncated the same way as the size field.
				if(length > Constants.OFFSET_LENGTH) length = Constants.OFFSET_LENGTH;
				ByteBuffer.memcpy(fileOffset, 0, Long.toString(
						seekOffset - offsetFile).getBytes(), 0, length);
				message.write(fileOffset);

				// 向消息中写入数据
				message.write(sendBuffer, 0, sendDataLength);
				// 重设偏移
				seekOffset += sendDataLength;

				// 开始记载向队列发送消息的时间
				long startTime = System.currentTimeMillis();
				// 消息放置到队列中
				fileTransDataQueue.put(message, pmo);
				
				// 设置使用的时间（这队列效率问题的间接体现了）
				transInfo.setTotalSendedTime(System.currentTimeMillis() - startTime);

				// 注意需要清空消息
				message.clearMessage();

				// 记录已经发送的数据量大小
				transInfo.setTotalSendedSize(sendDataLength);
				// Progress advances only after the put has completed, so after a failure a resumed
				// run re-sends the segment whose put failed. Segment numbers continue from
				// sendedSegNum, and the correlation ID is the decimal segment number.
				sendFileControl.sendedSegNum = (int) segNumber;
				sendFileControl.sendedDataSize += sendDataLength;

				if (GlobalVar.isControlMsgPersist) {
					// The packed record is rewritten from position 0 after every segment, so the
					// file on disk reflects the last segment that was put.
					writeAccess.seek(0);
					writeAccess.write(sendFileControl.packMsgData());
				}
			}

			// 数据已经传输完成,发送传送完成消息通知队列管理器接收文件的服务程序
			iRetVal = sendFileTransFinishedMsg(connection);
			// 发现与队列管理器失去联系（队列管理器已经停止运行）
			if (iRetVal == 2) {
				// 释放连接池中所有的MQ连接对象
				connectionPool.destoryAllConnection(connectionInfo);
			}
		} catch (MQException exc) {
			// The default for an MQ failure in this method; only the three connection-loss reasons
			// below change it to 2.
			iRetVal = -1;

			// 取服务连接器类型为连接模式
			boolean connectFlag = connection.getConnectionInfo()
					.getConnectFlag();

			// 处理异常（队列管理器返回的异常）
			if (connectFlag == false) {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "发送文件数据消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			} else {
				ResSystem.getLog().reportException(
						exc,
						"往队列管理器:"
								+ connectionInfo.getQueueManagerName()
								+ "hostname:"
								+ connectionInfo.getHostName()
								+ "端口号:"
								+ connectionInfo.getPort()
								+ "发送文件数据消息失败!对应传输的文件名为:"
								+ fileTransControlMsg.dirName
								+ fileTransControlMsg.chunkFileName);
			}

			// 如果返回请求的连接以存在,且与队列管理器的连接出现问题
			// 可能是队列管理器失去联系或队列管理器停止运行
			if (exc.completionCode == 2) {
				// Same classification as in the send helpers. The loss of the queue manager
				// returns 2 and destroys all of the pool's connections for this connectionInfo.
				if ((exc.reasonCode == 2009)// 与队列管理器的连接已经断开
						|| (exc.reasonCode == 2202)
						|| (exc.reasonCode == 2203)) {// 连接正在停顿或停止
					// 设置返回代码
					iRetVal = 2;

					// 释放连接池中所有的MQ连接对象
					connectionPool.destoryAllConnection(connectionInfo);
				}
			}
		} catch (Exception ex) {
			// 记录日志
			ResSystem.getLog().reportException(
					ex,
					"往队列管理器发送文件失败!对应传输的文件名为:"
							+ fileTransControlMsg.dirName
							+ fileTransControlMsg.chunkFileName);
			// 返回错误
			iRetVal = -1;

			// Logs the current file position, segment size, segment count and sent total to show
			// where the transfer stopped.
			DebuggingLog.printDetailedInfo("线程号:"
					+ Thread.currentThread().getName() + "在处理的文件偏移为:"
					+ seekOffset + "发送的数据大小为:" + sendDataLength + "发送的文件段的数目为:"
					+ segNumber + "已经发送的数据大小为:" + sendFileControl.sendedDataSize);

			// For non-MQ failures the progress reached so far is written back so a later call can
			// resume from it. Errors during this write are ignored.
			if (GlobalVar.isControlMsgPersist && writeAccess != null) {
				try {
					writeAccess.seek(0);
					writeAccess.write(sendFileControl.packMsgData());
				} catch (Exception exc) {
				}
			}
		} finally {
			// 释放所有相关的资源
			try {
				// Each file is closed in its own try, so a failure on one does not stop the other
				// from being closed. A failure to close the data queue is logged.
				if (readAccess != null) {
					try {
						readAccess.close();
					} catch (Exception exc) {
					}
				}

				if (writeAccess != null) {
					try {
						writeAccess.close();
					} catch (Exception exc) {
					}
				}

				if (fileTransDataQueue != null)
					fileTransDataQueue.close();
			} catch (Exception exc) {
				// Only the queue close can reach this handler, because the two file closes swallow
				// their own exceptions.
				ResSystem.getLog().reportException(exc, exc.getLocalizedMessage());
			}

			// 释放这次连接
			connectionPool.freeConnection(connection);
		}

		// Reached by the normal path and by both catch blocks; the early returns inside the try
		// bypass this line but still release the connection in finally.
		return iRetVal;
	}
}
