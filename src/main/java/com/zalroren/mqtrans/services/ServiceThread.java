/*
 * Worker thread that a ThreadPool hands one send or receive task at a time. prepareSend or
 * prepareRecv stores the task's parameters under synObject, sets tradeCode and isTaskReady, and
 * notifies. run waits for that flag, runs MQTranSendService.sendFile or
 * MQTranRecvService.recvFile, and writes the integer result into the control entry found under
 * msgid in the caller's map while holding the caller's lock. It then sets the caller's
 * ComplexEvent and hands itself back through pool.returnServiceThread. The isIdle flag is separate
 * from the task handshake and is set only through setIdleStatus.
 */
package com.zalroren.mqtrans.services;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.mqtrans.model.FileTransControlMsg;
import com.zalroren.mqtrans.model.RecvFileControl;
import com.zalroren.mqtrans.model.SendFileControl;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.util.concurrent.ComplexEvent;

import java.util.Map;

/**
 * 此类为服务线程,用于处理由线程池通知下来的发送任务或接收任务
 */
public class ServiceThread extends Thread
{
	//发送或接收完成事件
    private ComplexEvent complexEvent = null;
    //发送文件控制列表
    private Map hSendFileControl = null;
    //发送文件的同步对象
    private Object synObjectSend = null;
    //接收文件控制列表
    private Map hRecvFileControl = null;
    //接收文件的同步对象
    private Object synObjectRecv = null;
    //文件交换控制对象
    private FileTransControlMsg fileTransControlMsg = null;
    //通讯信息
    private TransInfo transInfo = null;
    /**
     * 服务的同步对象
     */
    private Object synObject = new Object();

    /**
     * 交易代码(1-发送; 2-接收)
     */
    private int tradeCode = 0;

    /**
     * 是否有待处理的任务(由prepareSend/prepareRecv设置,run()取走任务时清除)
     */
    private boolean isTaskReady = false;

    /**
     * 消息编号
     */
    private byte[] msgid = null;

    /**
     * 服务线程池管理类
     */
    private ThreadPool pool;

    /**
     * 服务线程的状态(true - 空闲;false - 忙)
     * 此变量修改时要考虑多线程安全性,由线程池管理类调用setIdleStatus()来进行修改,
     * 只由同步函数isIdle()进行检验.
     */
    private boolean isIdle = true;
    
    /**
     * 接收文件的目标名字
     */
    private String receiverName = null;

    /***************************************************************
     * function :
     *   设置服务线程的状态.
     */
    public synchronized void setIdleStatus(boolean isIdle)
    {
        // This method and isIdle lock on the thread object itself, not on synObject, so checking
        // idleness never waits on the task handshake.
        this.isIdle = isIdle;
    }

    /***************************************************************
     * function :
     *    返回服务线程的状态.
     *
     * return
     *   boolean
     */
    public synchronized boolean isIdle()
    {
        return isIdle;
    }

    /***************************************************************
     * function :
     *   constructor
     */
    private ServiceThread(){}

    /***************************************************************
     * function :
     *   constructor
     *
     * parameters:
     *   pool - 线程处理完任务后归还的线程池
     */
    public ServiceThread(ThreadPool pool)
    {
        // After each task, run passes this thread back to this pool.
        this.pool = pool;
    }

    /***************************************************************
     * function :
     *   设置接收服务所需要的参数值,并唤醒服务线程.
     */
    public void prepareRecv(Map hRecvFileControl,
                            Object synObjectRecv,
        					TransInfo transInfo,
                            ComplexEvent complexEvent,
                            byte[] msgid,
        					String receiverName) 
    {
        // The fields are written under synObject, the same lock run holds when it leaves its wait,
        // so run sees the whole task.
        synchronized(synObject) 
        {
            this.complexEvent = complexEvent;

            this.hRecvFileControl = hRecvFileControl;

            this.synObjectRecv = synObjectRecv;

            this.transInfo = transInfo;

            // Code 2 selects the receive branch in run.
            tradeCode = 2;

            // The array is later used as a map key. Arrays hash and compare by identity, so it
            // must be the same array object the caller stored in the control map.
            this.msgid = msgid;
            
            this.receiverName = receiverName;

            // Only one pending task is held at a time. A second prepare call before run takes the
            // first replaces its fields.
            isTaskReady = true;

            //通知服务线程开始接收
            this.synObject.notify();
        }
    }

    /***************************************************************
     * function :
     *   设置发送服务所需要的参数值,并唤醒服务线程.
     */
    public void prepareSend(Map hSendFileControl,
    		                Object synObjectSend,
                            FileTransControlMsg fileTransControlMsg,
                            TransInfo transInfo,
                            ComplexEvent complexEvent,
                            byte[] msgid) 
    {
        synchronized(synObject) 
        {
            this.complexEvent = complexEvent;

            this.hSendFileControl = hSendFileControl;

            this.synObjectSend = synObjectSend;

            this.fileTransControlMsg = fileTransControlMsg;

            this.transInfo = transInfo;

            // Code 1 selects the send branch in run.
            tradeCode = 1;

            this.msgid = msgid;

            isTaskReady = true;

            //notify send service will happen!
            this.synObject.notify();
        }
    }

    /***************************************************************
     * function :
     *   等待任务并处理,处理完任务后调用线程池管理类的
     *   回收函数(returnServiceThread(this)),将自己归还.
     */
    public void run() 
    {
        // isRun is checked only between tasks. The wait below has no timeout, so a thread blocks
        // until a task is set.
        while( GlobalVar.isRun ) 
        {
            //等待服务的来临函数.(由ThreadPool激发)
            try 
            {
                synchronized(synObject) 
                {        
                    // Woken by prepareSend or prepareRecv, which notify on this same object. A task
                    // set before this wait, or a wakeup without one, is told by isTaskReady.
                    while( !isTaskReady )
                        synObject.wait();
                    // The flag is cleared inside the lock, so only a later prepare call can
                    // trigger another task run.
                    isTaskReady = false;
                }
            }
            catch(InterruptedException exc) 
            {
                ResSystem.getLog().reportException(exc, getName() + " occur exception in waiting notify," + "exception info:");
                // After an interrupt, the loop checks isRun again and goes back to waiting without
                // running a task.
                continue;
            }

			DebuggingLog.printDetailedInfo(getName()+" has been awakened to service");
            // Any exception from the task is logged and still signals the caller, with the result
            // left unstored, so the thread still reaches returnServiceThread.
            try 
            {
                // tradeCode is not reset, so it always holds the code of the most recent prepare
                // call.
                switch( tradeCode ) 
                {
                    case 1:
                        //进行发送请求
                        MQTranSendService tranSendService = new MQTranSendService(	msgid, 
																					fileTransControlMsg, 
							                                                        transInfo, 
							                                                        hSendFileControl, 
							                                                        synObjectSend);
                        int iRetVal = tranSendService.sendFile();
                        // The result is written under the caller's send lock, so it does not race
                        // with the caller reading or removing the entry.
                        synchronized(synObjectSend) 
                        {
                            SendFileControl sendFileControl = (SendFileControl)hSendFileControl.get(msgid);
                            // If the caller has already removed the entry, the result is dropped,
                            // but the event is still set.
                            if( sendFileControl != null ) 
                            {
                                sendFileControl.retVal = iRetVal;
                            }
                        }

                        try 
                        {
                            // The event is set only after retVal is stored, so a caller woken by
                            // it reads the final result.
                            complexEvent.SetEvent();
                        }
                        catch(Exception exc) 
                        {
                            ResSystem.getLog().reportException(exc, "线程:" + getName() + " occur exception in  notify event," + "exception info:");
                        }

                        break;
                    case 2:
                        //request recv file service.
                        MQTranRecvService tranRecvService = new MQTranRecvService(	msgid, 
                                                                					transInfo, 
                                                                					hRecvFileControl, 
                                                                					synObjectRecv);
                        // iRetVal is the variable declared in the send case, since both cases
                        // share the switch's scope.
                        iRetVal = tranRecvService.recvFile(receiverName);

                        synchronized(synObjectRecv) 
                        {
                            RecvFileControl recvFileControl = (RecvFileControl)hRecvFileControl.get(msgid);
                            if( recvFileControl != null ) 
                            {
                                recvFileControl.retVal = iRetVal;
                            }
                        }

                        try 
                        {
                            // complexEvent holds the event passed to prepareRecv.
                            complexEvent.SetEvent();
                        }
                        catch(Exception exc) 
                        {
                            ResSystem.getLog().reportException(exc, "线程:" + getName() + " occur exception in  notify event," + "exception info:");
                        }

                        break;

                    default:
                        // Any other code runs nothing, and the thread is still handed back to the
                        // pool below.
                        break;
                }
            }
            catch(Exception exc) 
            {
                // An exception from sendFile or recvFile skips storing the result. Setting the
                // event here keeps the caller from waiting forever.
                ResSystem.getLog().reportException(exc, "线程:" + getName() + " occur exception in service," + "exception info:");
                complexEvent.SetEvent();
            }

            //将自己归还给线程池
            pool.returnServiceThread(this);
        }
    }
}
