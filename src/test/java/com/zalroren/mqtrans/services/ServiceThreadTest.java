package com.zalroren.mqtrans.services;

import com.zalroren.mqtrans.TestSettings;
import com.zalroren.mqtrans.model.FileTransControlMsg;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.util.concurrent.ComplexEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Service threads given their tasks as MQTransInterface gives them, with the session pool
 * settings.
 */
public class ServiceThreadTest {

    @BeforeClass
    public static void loadSettings() throws Exception {
        TestSettings.load("environment_transfile.ini");
    }

    @Test(timeout = 30000)
    public void taskGivenBeforeTheThreadWaitsIsStillRun() throws Exception {
        ServiceThread serviceThread = new ServiceThread(ThreadPool.getSingleInstance());
        serviceThread.setDaemon(true);
        ComplexEvent complexEvent = new ComplexEvent(1);
        // a chunk with no control message on the queue: received with a failure
        serviceThread.prepareRecv(GlobalVar.hRecvFileControl, GlobalVar.synObjectRecv,
            new TransInfo(), complexEvent, new byte[24], "ua1");
        serviceThread.start();
        assertEquals(0, complexEvent.WaitForSingleObject(-1));
    }

    @Test(timeout = 30000)
    public void taskThatThrowsStillSignalsItsCaller() throws Exception {
        // no receiver name: the session pool lookup throws
        FileTransControlMsg fileTransControlMsg = new FileTransControlMsg();
        fileTransControlMsg.receiverName = null;
        ComplexEvent complexEvent = new ComplexEvent(1);
        ThreadPool.getSingleInstance().getServiceThread().prepareSend(GlobalVar.hSendFileControl,
            GlobalVar.synObjectSend, fileTransControlMsg, new TransInfo(), complexEvent,
            new byte[24]);
        assertEquals(0, complexEvent.WaitForSingleObject(5000));
    }
}
