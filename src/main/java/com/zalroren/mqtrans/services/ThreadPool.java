package com.zalroren.mqtrans.services;

import com.zalroren.base.core.ResSystem;

/**
 * 服务线程池,管理GlobalVar.threadPoolCount个ServiceThread,把空闲的服务线程分配给发送或接收任务.
 */
public class ThreadPool {
    /**
     * Created once, lazily, by the synchronized getSingleInstance().
     */
    private static ThreadPool threadPool = null;

    //服务线程
    private ServiceThread[] serviceThreads = null;

    /***************************************************************
     * function :
     *    constructor.(设置为private，不允许外部类直接访问)
     */
    private ThreadPool() {
    }

    /***************************************************************
     * function :
     *   get ThreadPool object instance.
     *   The first call starts the service threads and does not wait for them: it runs inside
     *   GlobalVar's static block, which the threads need too.
     */
    public static synchronized ThreadPool getSingleInstance() {
        if( threadPool == null ) {
            threadPool = new ThreadPool();
            threadPool.serviceThreads = new ServiceThread[GlobalVar.threadPoolCount];
            for(int i = 0; i < threadPool.serviceThreads.length; i++) {
                ServiceThread serviceThread = new ServiceThread(threadPool);
                serviceThread.setName("ServiceThread-" + (i + 1));
                serviceThread.setDaemon(true);
                threadPool.serviceThreads[i] = serviceThread;
                serviceThread.start();
            }
        }
        return threadPool;
    }

    /***************************************************************
     * function :
     *   取得一个空闲的服务线程,没有时等待.
     */
    public synchronized ServiceThread getServiceThread() {
        while(true) {
            for(int i = 0; i < serviceThreads.length; i++) {
                ServiceThread serviceThread = serviceThreads[i];
                if( serviceThread.isIdle() ) {
                    serviceThread.setIdleStatus(false);
                    return serviceThread;
                }
            }
            try {
                // returnServiceThread notifies
                wait();
            }
            catch(InterruptedException exc) {
                ResSystem.getLog().reportException(exc, "等待空闲的服务线程失败!");
            }
        }
    }

    /***************************************************************
     * function :
     *   归还服务线程.
     */
    public synchronized void returnServiceThread(ServiceThread serviceThread) {
        serviceThread.setIdleStatus(true);
        notifyAll();
    }
}
