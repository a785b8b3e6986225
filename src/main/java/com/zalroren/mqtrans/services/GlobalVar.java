/*
 * Process-wide configuration and shared state for the MQ transfer services, kept as public static
 * fields that a static initializer fills once from the "Transfer Attachment" config section. With
 * the session pool enabled, numbered SessionN keys each name another section describing one MQ
 * connection, stored in sessionPool under that name; otherwise the single connectionInfo is filled
 * from the transfer section itself. The initializer then reads flags and sizes, converts minute
 * and kilobyte values to milliseconds and bytes, caps chunknum to threadPoolCount, creates the
 * temp directories, obtains a SHA-1 digest and starts the thread pool. Field initializers run
 * before the static block, so any field not reached before an exception keeps its declared value.
 */
package com.zalroren.mqtrans.services;

import com.ibm.mq.MQEnvironment;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.mqtrans.util.concurrent.Event;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class GlobalVar {

    /**
     * Replaced by ThreadPoolNum, whose config default is 2, unless the static block fails before
     * reading it.
     */
    public static int threadPoolCount = 3;
    
    
    public static int serviceThreadpriority = 0;

    /**
     * Assigned a SHA-1 instance near the end of the static block, so it stays null if an earlier
     * step throws.
     */
    public static MessageDigest messageDigest = null;

    public static boolean isStartPurgeThread = true;
    public static boolean isRun = true;

    /* 清除线程执行周期(毫秒) */
    public static int purgeThreadRunInterval = 100;

    /* 启动清除附件队列的事件 */
    public static Event notifyPurgeThreadEvent = new Event();
    
    // 请求/响应消息是否持久化
    public static boolean isMsgPersist = false;
    // 控制消息是否持久化
    public static boolean isControlMsgPersist = false;

    /**
     * Replaced by MessageSize multiplied by 1024; the config default of 32 gives 32768 bytes.
     */
    public static int msgSize = 4096;

    public static boolean isStartChunk = false;
    /**
     * Overwritten by the FileSize value as read, without unit scaling; the config default is
     * 10240.
     */
    public static long filesizeChunk = 10240*10;
    /**
     * After reading ChunkNum (default 5), it is capped at threadPoolCount.
     */
    public static int chunknum = 3;
    
    /* 从端机系统到主机系统工作流MQ队列名称 */
    public static String queueName = null;
    
    /**
     * Set to the TempPath value plus "/trans"; "send" and "recv" subdirectories are made beneath
     * it.
     */
    public static String tempPath = null;

    /**
     * Keys are the section names read from Session1, Session2 and so on, and values are their
     * MQConnectionInfo.
     */
    public static Hashtable sessionPool = new Hashtable();

    /**
     * Filled from config only when the session pool is disabled; otherwise it keeps
     * MQConnectionInfo's own field defaults.
     */
    public static MQConnectionInfo connectionInfo= new MQConnectionInfo();

    /* 是否启用MQ会话池 */
    public static boolean useSessionPool = true;

    public static Map hSendFileControl = new HashMap();

    public static Object synObjectSend = new Object();

    public static Object synObject = new Object();

    public static Map hRecvFileControl = new HashMap();

    public static Object synObjectRecv = new Object();
    // 分块传输控制队列、分块控制结束信息
    public static String fileTransControlQueueName = "FILETRANS.CONTROL";
    /**
     * Not reassigned in the static block, unlike the control queue name above it.
     */
    public static String fileTransControlFinishQueueName = "FILETRANS.CONTROL.FINISH";

    



    /**
     * Section name that every top-level key below is read from.
     */
    public static final String TRANS_MQ_CONFIG_SECTION = "Transfer Attachment";

    public static final String USE_SESSION_POLL = "UseSessionPoll";

    public static final String SESSION = "Session";

    public static final String CONNECT_METHOD = "ConnectMethod";

    public static final String QUEUE_MANAGER = "QueueManager";

    public static final String HOST_NAME = "HostName";

    public static final String PORT = "Port";

    public static final String CCSID = "CCSID";

    public static final String CHANNEL_NAME = "ChannelName";

    public static final String USER_ID = "UserId";

    public static final String PASSWORD = "Password";

    public static final String CONNECTION_POLL_NUM = "ConnectionPollNum";

    public static final String TIME_OUT = "Timeout";

    public static final String START_PURGE_THREAD = "StartPurgeThread";

    public static final String PURGE_THREAD_RUN_INTERVAL = "PurgeThreadRunInterval";

    public static final String THREAD_POOL_NUM = "ThreadPoolNum";
    
    public static final String MESSAGE_PERSIST = "MsgPersist";
    
    public static final String CONTROL_MESSAGE_PERSIST = "ControlMsgPersist";

    public static final String MESSAGE_SIZE = "MessageSize";
    
    /* 从端机系统到主机系统工作流MQ队列名称 */
    public static final String QUEUE_NAME = "QueueName";
    
    public static final String FILE_TRANS_CONTROL_QUEUE_NAME = "FileTransControlQueueName";

    public static final String IS_START = "IsStart";
    
    public static final String FILE_SIZE = "FileSize";
    
    public static final String CHUNK_NUM = "ChunkNum";
   
    public static final String TEMP_PATH = "TempPath";
    

    //初始化系统配置参数
    static {
        try
        {
            // A missing UseSessionPoll key counts as true, so pooling is the default.
            useSessionPool = ResSystem.getConfig().getBooleanProperty(TRANS_MQ_CONFIG_SECTION,USE_SESSION_POLL, true);

            //启用会话池
            if(useSessionPool==true)
            {
                // Numbering starts at 1 and stops at the first absent or empty SessionN; with
                // Session1 and Session2 set and Session3 missing, two entries are read and any
                // Session4 is ignored.
                int i = 1;

                while(true)
                {
                    String portId = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION, SESSION+i,"");

                    if (StringFunctions.isNullOrEmpty(portId))
                        break;

                    // Each pass builds one connection from the section named by SessionN; the
                    // Timeout value is in minutes, so the default 1 becomes 60000 ms.
                    MQConnectionInfo connInfo = new MQConnectionInfo();

                    // 工作流联接方式
                    String ccp = ResSystem.getConfig().getProperty(portId, CONNECT_METHOD, "1");
                    // Only "1" selects connectFlag true, and that flag decides whether
                    // MQConnectionInfo's equals and hashCode include the host name.
                    if (ccp.compareToIgnoreCase("1")==0)
                        connInfo.setConnectFlag(true);
                    else
                        connInfo.setConnectFlag(false);

                    //工作流队列管理名称
                    connInfo.setQueueManagerName(ResSystem.getConfig().getProperty(portId, QUEUE_MANAGER));

                    //工作流所在服务器IP地址
                    connInfo.setHostName(ResSystem.getConfig().getProperty(portId, HOST_NAME));

                    //工作流端口
                    connInfo.setPort(ResSystem.getConfig().getIntegerProperty(portId,PORT, 1414));

                    //工作流字符集
                    connInfo.setCcsid(ResSystem.getConfig().getIntegerProperty(portId,CCSID, 1381));

                    //工作流通道名
                    connInfo.setChannelName(ResSystem.getConfig().getProperty(portId, CHANNEL_NAME));

                    //工作流用户ID
                    connInfo.setUserId(ResSystem.getConfig().getProperty(portId, USER_ID, ""));

                    //工作流用户口令
                    connInfo.setPassword(ResSystem.getConfig().getProperty(portId, PASSWORD, ""));


                    //工作流连接（客户端）的连接池的连接数量
                    connInfo.setConnectionPoolNum(ResSystem.getConfig().getIntegerProperty(portId, CONNECTION_POLL_NUM, 5));

                    //工作流连接（客户端）的连接池中连接空闲的超时时间
                    connInfo.setTimeOutTime(ResSystem.getConfig().getIntegerProperty(portId,TIME_OUT, 1)*60*1000);
                    // If two SessionN keys name the same section, the later put replaces the
                    // earlier entry, leaving one connection.
                    sessionPool.put(portId,connInfo);
                    i++;
                }
            }//不启用会话池,则使用单MQ连接
            else
            {
                // Single-connection mode reads the same keys and defaults, but straight from the
                // transfer section.
                String ccp = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,CONNECT_METHOD, "1");
                if (ccp.compareToIgnoreCase("1")==0)
                    connectionInfo.setConnectFlag(true);
                else
                    connectionInfo.setConnectFlag(false);

                //工作流队列管理名称
                connectionInfo.setQueueManagerName(ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,QUEUE_MANAGER));

                //工作流所在服务器IP地址
                connectionInfo.setHostName(ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION, HOST_NAME));

                //工作流端口
                connectionInfo.setPort(ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,PORT, 1414));

                //工作流字符集
                connectionInfo.setCcsid(ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,CCSID, 1381));

                //工作流通道名
                connectionInfo.setChannelName(ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,CHANNEL_NAME));

                //工作流用户ID
                connectionInfo.setUserId(ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION, USER_ID, ""));

                //工作流用户口令
                connectionInfo.setPassword(ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION, PASSWORD, ""));


                //工作流连接（客户端）的连接池的连接数量
                connectionInfo.setConnectionPoolNum(ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,CONNECTION_POLL_NUM, 5));

                //工作流连接（客户端）的连接池中连接空闲的超时时间
                connectionInfo.setTimeOutTime(ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,TIME_OUT, 1)*60*1000);

            }

            // 是否启动附件清除线程
            String isStart = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,START_PURGE_THREAD, "1");
            // The purge interval read next is also in minutes, so its default 1 becomes 60000 ms,
            // replacing the field's 100.
            if (isStart.compareToIgnoreCase("1")==0)
                isStartPurgeThread = true;
            else
                isStartPurgeThread = false;

            // 清除线程执行周期
            purgeThreadRunInterval = ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,PURGE_THREAD_RUN_INTERVAL, 1)*60*1000;

            // 报文传输线程
            threadPoolCount = ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,THREAD_POOL_NUM, 2);
            
            // 请求/响应消息是否持久化
            String msgPersist = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,MESSAGE_PERSIST, "1");
            // The config default "1" makes messages persistent unless set otherwise, the opposite
            // of the field's false.
            if (msgPersist.compareToIgnoreCase("1")==0)
            	isMsgPersist = true;
            else
            	isMsgPersist = false;
            
            // 控制消息是否持久化
            String conMsgPersist = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,CONTROL_MESSAGE_PERSIST, "1");
            // Same rule as above: only "1", the default, turns control-message persistence on.
            if (conMsgPersist.compareToIgnoreCase("1")==0)
            	isControlMsgPersist = true;
            else
            	isControlMsgPersist = false;

            // 报文、附件最大长度
            msgSize = ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION,MESSAGE_SIZE, 32)*1024;

            // No default is given here, unlike most other keys.
            queueName = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,QUEUE_NAME);

            // 分块传输控制队列、分块控制结束信息
            fileTransControlQueueName = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION, FILE_TRANS_CONTROL_QUEUE_NAME);
            chunknum = ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION, CHUNK_NUM, 5);
            // The integer read is widened into the long field.
            filesizeChunk = ResSystem.getConfig().getIntegerProperty(TRANS_MQ_CONFIG_SECTION, FILE_SIZE, 10240);
            boolean bStart = ResSystem.getConfig().getBooleanProperty(TRANS_MQ_CONFIG_SECTION, IS_START, true);
            if(bStart) {
                isStartChunk = true;
            }else{
                isStartChunk = false;
            }
            // For example ChunkNum 5 with ThreadPoolNum 2 leaves chunknum at 2.
            if (chunknum > threadPoolCount) {
                chunknum = threadPoolCount;
            }

            tempPath = ResSystem.getConfig().getProperty(TRANS_MQ_CONFIG_SECTION,TEMP_PATH)+"/trans";

            File tempFile = new File(tempPath);
            // If the base directory cannot be created, the throw jumps to the catch, skipping the
            // digest, the thread pool start and disabling tracing.
            if (!tempFile.exists()){
                if(!tempFile.mkdirs()){
                    throw new Exception("无法创建系统所需要的目录:"+tempPath+"系统将无法进行传输!");
                }
            }
            // The send and recv subdirectories are created only when absent.
            tempFile = new File(tempPath+"/send");
            if (!tempFile.exists()){
                tempFile.mkdirs();
            }
            tempFile = new File(tempPath+"/recv");
            if (!tempFile.exists()){
                tempFile.mkdirs();
            }
            // SHA-1 comes from the standard JCA providers; an unavailable algorithm throws
            // NoSuchAlgorithmException into the catch below.
            messageDigest = MessageDigest.getInstance("SHA-1");
            // 启动线程池
            ThreadPool.getSingleInstance();
            // Runs after the thread pool has been started, and turns off IBM MQ client tracing.
            MQEnvironment.disableTracing();
        }
        catch(Exception exc)
        {
            // The exception is only logged, so class loading still completes and fields set before
            // the failure keep their values.
            ResSystem.getLog().reportException(exc,"初始化失败!");
        }
    }
    
}
