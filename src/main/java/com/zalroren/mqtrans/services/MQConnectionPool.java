/*
 * Keeps a pool of MQ queue manager connections, grouped into one list per connection info and
 * keyed by that info's hash code, and hands out idle live entries or opens new ones up to a
 * per-info limit. getConnection finds or creates the list and reuses a free connected entry, or
 * else calls addMQConnection. Callers give entries back with freeConnection, which only marks them
 * idle and stamps the free time. The purge thread calls destoryTimeOutConnection to disconnect and
 * drop idle entries past their timeout, and destoryAllConnection disconnects every entry for one
 * info. All list and entry-state changes are made while holding synObject.
 */
package com.zalroren.mqtrans.services;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.zalroren.base.core.ResSystem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * MQ连接池,管理到各队列管理器的连接。提供获取连接的统一对外接口
 */
public class MQConnectionPool {
    /**
     * The single pool instance, created on the first getSingleInstance call and never replaced.
     */
    private static MQConnectionPool connectionPool = null;

    /**
     * 定义连接池，用于管理连接
     * connectionsPool - the connections pool.
     * connectionsPool.Key = connectionInfo’s hashcode.
     * connectionsPool.Value = the list of connections
     */
    private java.util.Map connectionsPool = new java.util.HashMap();

    //同步对象
    private Object synObject = new Object();

    //格式化输出日期
    private SimpleDateFormat timeFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm.ss.SSS");

    /***************************************************************
     * function :
     *    constructor.(设置为private，不允许外部类直接访问)
     */
    private MQConnectionPool() {
    }

    /***************************************************************
     * function :
     *   allocate a MQConnection object for the given connection info.
     *   returns null if the connection could not be established.
     */
    private MQConnection addMQConnection(MQConnectionInfo connectionInfo) {
        //new a connection object,and fill in the infomation!
        MQConnection connection  = null;
        MQQueueManager qMgr = null;
        // true takes the client path, with host, channel, CCSID, port and optional credentials.
        // false clears host and channel, which the MQ classes for Java treat as a local bindings
        // connection.
        boolean flag = connectionInfo.getConnectFlag();
        try {
            // MQEnvironment fields are static and shared by every connection in the process.
            // getConnection calls this inside synObject, so pool callers cannot change them while
            // a connect is under way.
            MQEnvironment.properties.put("transport", "MQSeries");
            MQEnvironment.disableTracing();
            if(!flag){
             // MQEnvironment is static, so the host and channel of an earlier client connect must
             // be cleared here, or this connect would reuse them.
             MQEnvironment.hostname = "";
             MQEnvironment.channel = "";
             qMgr = new MQQueueManager(connectionInfo.getQueueManagerName());
            }
            else{
            MQEnvironment.hostname = connectionInfo.getHostName();
            MQEnvironment.channel = connectionInfo.getChannelName();
            MQEnvironment.CCSID = connectionInfo.getCcsid();
            MQEnvironment.port = connectionInfo.getPort();
            // An empty user id or password leaves the static field as it is. The value from an
            // earlier connect therefore stays in effect for this one.
            if( connectionInfo.getUserId().compareToIgnoreCase("") != 0 ){
                MQEnvironment.userID = connectionInfo.getUserId();
            }
            if( connectionInfo.getPassword().compareToIgnoreCase("") != 0 ){
                MQEnvironment.password = connectionInfo.getPassword();
            }
            qMgr = new MQQueueManager(connectionInfo.getQueueManagerName());
            }
            // The new entry starts marked in use, because getConnection hands it straight to its
            // caller.
            connection = new MQConnection();
            connection.setConnection(qMgr);
            // The create time appears only in the purge log messages. Idle timing uses the free
            // time set in freeConnection.
            connection.setCreateTime(System.currentTimeMillis());
            connection.setConnectionInfo(connectionInfo);
            connection.setUse(true);
        }
        catch(MQException exc) {
            // On any failure the method returns null, and getConnection then stores nothing.
            connection = null;
            if( !flag )
            {
              ResSystem.getLog().reportException(exc, "与队列管理器:" + connectionInfo.getQueueManagerName() + "建立连接失败!");
            }
            else
            {
              ResSystem.getLog().reportException(exc, "与队列管理器:" + connectionInfo.getQueueManagerName() +
                  "hostname:" + connectionInfo.getHostName() + "端口号:" +
                  connectionInfo.getPort() + "建立连接失败!");
            }
        }
        catch(Exception exc) {
            connection = null;
            if( !flag )
            {
                ResSystem.getLog().reportException(exc, "与队列管理器:" + connectionInfo.getQueueManagerName() + "建立连接失败!");
            }
            else
            {
                ResSystem.getLog().reportException(exc, "与队列管理器:" + connectionInfo.getQueueManagerName() +
                "hostname:" + connectionInfo.getHostName() + "端口号:" + connectionInfo.getPort() + "建立连接失败!");
            }
        }
        return connection;
    }

    /***************************************************************
     * function :
     *   get MQConnectionPool object instance.
     */
    public static synchronized MQConnectionPool getSingleInstance() {
        // The method is synchronized on the class, so concurrent first callers still create only
        // one pool and start the purge thread once.
        if( connectionPool == null ) {
            connectionPool = new MQConnectionPool();

            //start purge timeout idle connection thread.
            if( GlobalVar.isStartPurgeThread ) {
                PurgeConnectionPoolThread purgePoolThread = PurgeConnectionPoolThread.getSingleInstance();
                // This block runs only when the instance is created. start is therefore not called
                // twice on the singleton thread, which Thread would reject.
                purgePoolThread.start();
            }

            //notify the thread event!
            try {
                // The purge thread waits on this event before its first pass. The event is set
                // even when that thread was not started.
                GlobalVar.notifyPurgeThreadEvent.SetEvent();
            }
            catch(Exception exc) {
                ResSystem.getLog().reportException(exc, "激发连接清除线程失败!");
            }
        }
        return connectionPool;
    }

    /***************************************************************
     * function :
     *   destory the timeout idle connection.
     */
    public void destoryTimeOutConnection() {
        boolean connectionFlag = false;
        List purgeConnectionPool = new LinkedList();
        List subConnectionPool = null;
        try {
            synchronized(synObject) {
                Iterator i = connectionsPool.keySet().iterator();
                while(i.hasNext()) {
                    // The cast holds because getConnection stores a LinkedList for every key.
                    subConnectionPool = (LinkedList)connectionsPool.get(i.next());
                    // The scratch list is cleared for each key, so entries collected for one queue
                    // manager are never removed from another's list.
                    purgeConnectionPool.removeAll(purgeConnectionPool);
                    if( subConnectionPool != null && subConnectionPool.size() != 0) {
                        //loop among the connections' pool.
                        Iterator ii = subConnectionPool.iterator();
                        while(ii.hasNext()) {
                            MQConnection connection = (MQConnection)ii.next();

                            // Entries in use are skipped. Dead entries that getConnection marked
                            // with free time 0 are not in use, so they reach the timeout test
                            // below.
                            if( connection == null || connection.isUse() ) {
                                continue;
                            }

                            //得到系统当前时间
                            long currentTime = System.currentTimeMillis();
                            //得到连接管理器对应的连接信息
                            MQConnectionInfo connectionInfo = connection.getConnectionInfo();
                            //得到连接管理器的容许超时时间
                            long timeOutTime = connectionInfo.getTimeOutTime();
                            //in timeout.
                            if( currentTime - connection.getFreeTime() >= timeOutTime ) {
                            	//得到连接管理器对应的连接标志
                                connectionFlag = connectionInfo.getConnectFlag();
                                // If disconnect fails, the failure is logged but the entry is
                                // still dropped from the pool. For example, with a timeout of
                                // 60000 and a free time of 1000, the entry is purged at any pass
                                // from 61000 on.
                                try{
                                //release MQ resource.
                                   connection.getConnection().disconnect();
                                }
                                catch(Exception exc){
                                	if( !connectionFlag )
                                	{
                                        ResSystem.getLog().reportException(exc, "清除队列管理器:" + connectionInfo.getQueueManagerName() +
                                            "对应的连接池的连接失败，此连接" +
                                            "创建的时间为:" +timeFormat.format( new Date(connection.getCreateTime()))
                                            );
                                	}
                                	else
                                	{
                                		ResSystem.getLog().reportException(exc, "清除队列管理器:" + connectionInfo.getQueueManagerName() +
                                		    "hostname:" + connectionInfo.getHostName() + "端口号:" + connectionInfo.getPort() +
                                            "对应的连接池的连接失败，此连接" +
                                            "创建的时间为:" +timeFormat.format( new Date(connection.getCreateTime()))
                                            );
                                	}
                                }

                                //purge it.
                                connection.setUse(false);
                                // Entries are collected and removed after the loop. Removing them
                                // through the list while iterator ii is open would throw
                                // ConcurrentModificationException.
                                purgeConnectionPool.add(connection);
                            }
                        }

                        // This second pass removes each collected entry from the list by equality.
                        Iterator ii1 = purgeConnectionPool.iterator();
                        while(ii1.hasNext()){
                            MQConnection connection = (MQConnection)ii1.next();

                            //remove from connectionPool.
                            subConnectionPool.remove(connection);
                        }
                        purgeConnectionPool.removeAll(purgeConnectionPool);
                    }
                }
            }
        }
        catch(Exception exc) {
            // Any exception abandons the rest of this pass, including the remaining keys. The next
            // timed pass starts over from the beginning.
            ResSystem.getLog().reportException(exc, "清除超时的空闲线程失败!.");
        }
    }

    /***************************************************************
     * function :
     *   destory the connections we created before.
     */
    public void destoryAllConnection(MQConnectionInfo connectionInfo) {
        boolean connectionFlag = connectionInfo.getConnectFlag();
        List subConnectionPool = null;
        try {
            synchronized(synObject) {
                // The int hash code is boxed to the same Integer key that getConnection used when
                // it stored the list.
                subConnectionPool = (List)connectionsPool.get(connectionInfo.hashCode());
                //if not null,
                if( subConnectionPool != null && subConnectionPool.size() != 0) {
                    //loop among the connections' pool.
                    Iterator i = subConnectionPool.iterator();
                    // Every entry is disconnected, including ones a caller currently holds as in
                    // use.
                    while(i.hasNext()) {
                        //得到一连接
                        MQConnection connection = (MQConnection)i.next();
                        // A failed disconnect is logged and the loop goes on, so one bad entry
                        // does not stop the others from closing.
                        try{
                            //释放相应资源
                            connection.getConnection().disconnect();
                        }
                        catch(Exception exc){
                            if( !connectionFlag )
                            {
                                ResSystem.getLog().reportException(exc, "清除队列管理器:" + connectionInfo.getQueueManagerName() +
                                    "对应的连接池失败.");
                            }
                            else
                            {
                                ResSystem.getLog().reportException(exc, "清除队列管理器:" + connectionInfo.getQueueManagerName()
                                    + "hostname:" + connectionInfo.getHostName() + "端口号:" + connectionInfo.getPort()
                                    + "对应的连接池失败.");
                            }
                        }
                    }

                    //清除连接池!
                    subConnectionPool.removeAll(subConnectionPool);
                }
            }
        }
        catch(Exception exc) {
            // This branch reports failures outside the per-entry handler, such as an error from
            // the lookup or from clearing the list.
            if( !connectionFlag )
            {
              ResSystem.getLog().reportException(exc, "清除队列管理器:" + connectionInfo.getQueueManagerName() +
                                                 "对应的连接池失败.");
            }
            else
            {
              ResSystem.getLog().reportException(exc, "清除队列管理器:" + connectionInfo.getQueueManagerName()
                  + "hostname:" + connectionInfo.getHostName() + "端口号:" + connectionInfo.getPort()
                  + "对应的连接池失败.");
            }
        }
    }

    /***************************************************************
     * function :
     *   free a idle MQ connection.
     */
    public void freeConnection(MQConnection connection) {
        //connection is null
        if( connection == null ) {
            // A null connection is ignored, which lets callers pass the result of a failed
            // getConnection straight back.
            return;
        }

        //得到连接信息
        MQConnectionInfo connectionInfo = connection.getConnectionInfo();
        boolean connectionFlag = connectionInfo.getConnectFlag();

        try {
            // Both updates are made under the pool lock, so getConnection and the purge pass never
            // see a half-updated entry.
            synchronized(synObject) {
                //得到这个连接空闲的时间
                connection.setFreeTime(System.currentTimeMillis());
                //设这个连接的状态为空闲
                connection.setUse(false);
            }
        }
        catch(Exception exc) {
            if( !connectionFlag )
            {
              ResSystem.getLog().reportException(exc, "把对应于队列管理器:" + connectionInfo.getQueueManagerName() +
                                                 "的连接返回连接池失败.");
            }
            else
            {
              ResSystem.getLog().reportException(exc, "把对应于队列管理器:" + connectionInfo.getQueueManagerName() +
                                                 "hostname:" + connectionInfo.getHostName() + "端口号:" +
                                                 connectionInfo.getPort() + "的连接返回连接池失败.");
            }
        }
    }

    /***************************************************************
     * function :
     *   get a MQ connection object according to the connection info.
     *
     * parameters:
     *   connectionInfo - 队列管理器的连接信息
     */
    public MQConnection getConnection(MQConnectionInfo connectionInfo) {
        //由连接管理器得到相应的连接信息
        MQConnection connection = null;
        // The flag only selects which log message to write. It does not affect how a connection is
        // chosen.
        boolean connectionFlag = connectionInfo.getConnectFlag();
        try {
            //同步对象
            synchronized( synObject ){
               //从连接管理器得到此条在队列的所有连接对象
               List subConnectionPool = (List)connectionsPool.get(connectionInfo.hashCode());
               // The flag stays true unless the scan below finds an idle entry that is still
               // connected.
               boolean isNeedCreateNewConnection = true;
               //如果此队列管理器还没有连接表
               if( subConnectionPool == null ){
                   // The first request for an info creates its list empty, so a new connection is
                   // then created as long as the limit is at least 1.
                   subConnectionPool = new LinkedList();
                   
                   //将新连接表置入连接管理器中
                   connectionsPool.put(connectionInfo.hashCode(), subConnectionPool);
               }
               else if(subConnectionPool.size()> 0)
               {
                    Iterator i = subConnectionPool.iterator();

                    //loop in the connection pool to get a free connection.
                    while(i.hasNext()){
                        // The variable keeps the last entry visited, so after a scan with no match
                        // it can refer to a busy or dead entry.
                        connection = (MQConnection)i.next();

                        //是否正在使用
                        if(connection.isUse()){
                            continue;
                        }

                        //如果未使用直接进行判断,判断其是否可用
                        if(connection.getConnection().isConnected()){
                            // The use time is stamped only on reuse. Entries built by
                            // addMQConnection leave it unset.
                            connection.setUseTime(System.currentTimeMillis());
                            connection.setUse(true);

                            //当前连接存在,且可用
                            isNeedCreateNewConnection = false;
                            // The first idle, connected entry in list order is handed out.
                            break;
                        }
                        else{
                            //当前连接存在,但不可用,则设置连接的释放时间及状态为不存在
                            connection.setFreeTime(0);
                            // Setting free time to 0 makes the next purge pass treat the entry as
                            // timed out, since the current time minus 0 exceeds any realistic
                            // timeout. Until then it stays in the list.
                            connection.setUse(false);
                        }
                    }//while
                }//else if(subConnectionPool.size()> 0)

                //没有存在可用的连接，则需要建立新连接
                if(isNeedCreateNewConnection)
                {
                  //从连接管理器得到容许的最大连接个数
                	int connectionPoolNum = connectionInfo.getConnectionPoolNum();
                	//如果要建立的连接数目小于容许的连接数目
                	//才进行新连接的建立
                    if(subConnectionPool.size() < connectionPoolNum)
                    {
                        //创建一新连接
                        connection = addMQConnection(connectionInfo);
                        //把这个连接存到连接管理器中
                        if(connection != null)
                        {
                            // Connecting runs inside synObject, so it blocks every other pool
                            // caller for as long as the connect takes. A failed connect is not
                            // stored and so does not count toward the limit.
                            subConnectionPool.add(connection);
                        }
                    }
                    //已达到容许的连接数目,不再建立新连接
                    else
                    {
                       // The limit counts every entry, busy or dead. With a limit of 3, two busy
                       // entries and one dead one block creation until the purge removes the dead
                       // one. The loop above leaves the last busy entry here, which is not handed out.
                       connection = null;
                       // connection was nulled just above, so the caller gets null. The limit note
                       // is logged each time this happens.
                       if( !connectionFlag )
                       {
                         ResSystem.getLog().note("连接队列管理器:" + connectionInfo.getQueueManagerName() +
                                                 "达到最大数目:" + connectionPoolNum + "不能继续再次建立连接!");
                       }
                       else
                       {
                         ResSystem.getLog().note("连接队列管理器:" + connectionInfo.getQueueManagerName() +
                             "hostname:" + connectionInfo.getHostName() + "端口号:" +
                             connectionInfo.getPort() + "达到最大数目:" + connectionPoolNum + "不能继续再次建立连接!");
                       }
                    }//if
                }//if(isNeedCreateNewConnection)
            }//synchronize

            //获得连接后的安全性验证
            if( connection != null ){
                // The connection is checked again outside the lock. An entry that reports as not
                // connected is reset to idle with free time 0 and is not returned.
                if(!connection.getConnection().isConnected()){
                    //不合格,重置连接管理器
                    connection.setFreeTime(0);
                    connection.setUse(false);
                    connection = null;
                }
            }
        }
        catch(Exception exc) {
            // Any exception, for example from isConnected, is logged. The method then returns
            // whatever connection held at that point.
            if( !connectionFlag )
            {
               ResSystem.getLog().reportException(exc, "从队列管理器:" + connectionInfo.getQueueManagerName() +
                                                  "对应的连接池取得空闲连接失败.");
            }
            else
            {
               ResSystem.getLog().reportException( exc, "连接队列管理器:" + connectionInfo.getQueueManagerName()
                                                  + "hostname:" + connectionInfo.getHostName() + "端口号:" + connectionInfo.getPort()
                                                  + "对应的连接池取得空闲连接失败.");
            }
        }

        // The caller gets null when the limit is reached, the connect fails, or the final check
        // fails. Otherwise it gets an entry marked in use.
        return connection;
    }

}
