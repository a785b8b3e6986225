/*
 * Singleton background thread that waits for the pool's event, then repeatedly pauses for the
 * configured interval and asks the pool to purge idle connections past their timeout, stopping
 * once GlobalVar.isRun turns false.
 */
package com.zalroren.mqtrans.services;

/**
 * 此类用于检验连接池中的每个空闲连接对象的空闲时间,如果超过规定的时间,则先disconnect,再
 * 将此连接对象从连接池中移除.
 */
public class PurgeConnectionPoolThread extends Thread {
    private static PurgeConnectionPoolThread purgeConnectionPool = null;

    /***************************************************************
     * function :
     *     constructor.(设置为private，不允许外部类直接访问)
     */
    private PurgeConnectionPoolThread()
    {
    }

    /***************************************************************
     * function :
     *     get PurgeConnctionPoolThread object instance.
     */
    public static synchronized PurgeConnectionPoolThread getSingleInstance() {
        // The method is synchronized, so all callers share one thread object. That object can be
        // started only once.
        if( purgeConnectionPool == null ) {
            purgeConnectionPool = new PurgeConnectionPoolThread();
        }
        return purgeConnectionPool;
    }

    /***************************************************************
     * function :
     *     定期清除超时的空闲连接,程序结束时线程退出.
     */
    public synchronized void run() {
        try {
        	/*等待通知线程能够进行操作*/
            int retval = -1;
            do {
                // The wait is repeated until it returns 0. The event is set by
                // MQConnectionPool.getSingleInstance.
                retval = GlobalVar.notifyPurgeThreadEvent.WaitForSingleObject(-1);
            }
            while( retval != 0 );


            //loop..
            while(GlobalVar.isRun) {
            	/*检测程序是否要结束,若要结束,则此线程结束*/
            	/*得到等待时间,每经过一秒钟进行一次程序结束的检测*/
            	int count = GlobalVar.purgeThreadRunInterval / 1000;
            	// The count uses integer division: an interval of 2500 gives 2 one-second sleeps,
            	// and any interval below 1000 gives none, so purges run back to back.
            	for(int i=0; i< count; i++)
            	{
            		sleep(1000);
            		// Shutdown is checked after every second, so the thread ends within about one
            		// second of isRun turning false.
            		if(GlobalVar.isRun == false)
            		{
            			return;
            		}
            	}
                //get MQConnectionPool Object
                MQConnectionPool connectionPool = MQConnectionPool.getSingleInstance();
                //destory timeout connection.
                connectionPool.destoryTimeOutConnection();
            }
        }
        catch(Exception exc) {
        }
    }
}
