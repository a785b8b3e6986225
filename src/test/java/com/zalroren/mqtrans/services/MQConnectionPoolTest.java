/*
 * Exercises MQConnectionPool directly with MQConnectionInfo objects built per test. Each test uses
 * its own host name, so tests do not share pooled connections. The last test sends through
 * MQTransInterface while QM1's folder is renamed away and back.
 */
package com.zalroren.mqtrans.services;

import com.zalroren.mqtrans.MQTransInterface;
import com.zalroren.mqtrans.TestSettings;
import com.zalroren.mqtrans.model.TransInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The pool as the transfer code calls it, each test with connection settings of its own.
 */
public class MQConnectionPoolTest {
    private static MQConnectionPool pool;

    @BeforeClass
    public static void loadSettings() throws Exception {
        TestSettings.load("environment_transfile_old.ini");
        pool = MQConnectionPool.getSingleInstance();
    }

    /**
     * Connect flag on and queue manager QM1. poolNum limits the connections held for this key, and
     * timeOut is how many ms an idle one may sit before destoryTimeOutConnection removes it.
     */
    private static MQConnectionInfo connectionInfo(String hostName, int poolNum, long timeOut) {
        MQConnectionInfo connectionInfo = new MQConnectionInfo();
        connectionInfo.setConnectFlag(true);
        connectionInfo.setHostName(hostName);
        connectionInfo.setQueueManagerName("QM1");
        connectionInfo.setUserId("");
        connectionInfo.setPassword("");
        connectionInfo.setConnectionPoolNum(poolNum);
        connectionInfo.setTimeOutTime(timeOut);
        return connectionInfo;
    }

    @Test
    public void purgeThreadIsStarted() {
        assertTrue(PurgeConnectionPoolThread.getSingleInstance().isAlive());
    }

    @Test
    public void settingsBuiltApartForOneHostAndQueueManagerAreOneKey() {
        java.util.Set<MQConnectionInfo> keys = new java.util.HashSet<MQConnectionInfo>();
        keys.add(connectionInfo("same", 1, 60000));
        keys.add(connectionInfo("same", 5, 1000));
        // Settings that differ only in pool size and timeout are one HashSet element, so equality
        // ignores those two values; a different host name makes a second key.
        assertEquals(1, keys.size());
        keys.add(connectionInfo("other", 1, 60000));
        assertEquals(2, keys.size());
    }

    @Test
    public void freedConnectionIsReusedAndABusyOneIsNotHandedOut() {
        MQConnectionInfo connectionInfo = connectionInfo("reuse", 1, 60000);
        MQConnection connection = pool.getConnection(connectionInfo);
        // With a pool size of 1 and its only connection out, getConnection returns null instead of
        // waiting.
        assertNull(pool.getConnection(connectionInfo));
        pool.freeConnection(connection);
        // assertSame: freeing hands the same object back to the next caller.
        assertSame(connection, pool.getConnection(connectionInfo));
    }

    @Test
    public void disconnectedConnectionIsReplaced() throws Exception {
        MQConnectionInfo connectionInfo = connectionInfo("replace", 2, 60000);
        MQConnection connection = pool.getConnection(connectionInfo);
        pool.freeConnection(connection);
        connection.getConnection().disconnect();

        // After its session was disconnected while free, the next get returns a different,
        // connected object, within the pool size of 2.
        MQConnection replacement = pool.getConnection(connectionInfo);
        assertNotSame(connection, replacement);
        assertTrue(replacement.getConnection().isConnected());
    }

    @Test
    public void idleConnectionPastItsTimeoutIsRemovedAndABusyOneStays() throws Exception {
        MQConnectionInfo connectionInfo = connectionInfo("timeout", 2, 50);
        MQConnection idle = pool.getConnection(connectionInfo);
        MQConnection busy = pool.getConnection(connectionInfo);
        pool.freeConnection(idle);
        // A 50 ms timeout and a 100 ms sleep put the freed connection past its limit. The held one
        // is kept connected and is handed out again once freed.
        Thread.sleep(100);
        pool.destoryTimeOutConnection();

        assertFalse(idle.getConnection().isConnected());
        assertTrue(busy.getConnection().isConnected());
        pool.freeConnection(busy);
        assertSame(busy, pool.getConnection(connectionInfo));
    }

    @Test
    public void afterDestoryAllConnectionANewConnectionIsMade() {
        MQConnectionInfo connectionInfo = connectionInfo("destroy", 2, 60000);
        MQConnection connection = pool.getConnection(connectionInfo);
        pool.freeConnection(connection);
        // destoryAllConnection disconnects the freed connections of that key too, so the next get
        // makes a new one.
        pool.destoryAllConnection(connectionInfo);

        assertFalse(connection.getConnection().isConnected());
        assertNotSame(connection, pool.getConnection(connectionInfo));
    }

    @Test(timeout = 30000)
    public void queueManagerThatDropsGivesTwoAndItsConnectionsAreRenewed() throws Exception {
        File file = TestSettings.randomFile("drop.bin", 100);
        MQTransInterface transInterface = new MQTransInterface();
        assertEquals(0, transInterface.sendFile("d", file.getPath(), null, new TransInfo()));
        // GlobalVar.connectionInfo is the key the send used; one connection is taken and freed to
        // keep a reference for the check after the outage.
        MQConnection before = pool.getConnection(GlobalVar.connectionInfo);
        assertNotNull(before);
        pool.freeConnection(before);

        File queueManager = new File(TestSettings.folder, "mq/QM1");
        File stopped = new File(TestSettings.folder, "mq/stopped");
        assertTrue(queueManager.renameTo(stopped));
        // With QM1's folder renamed away the queue manager is gone, and sendFile returns 2.
        assertEquals(2, transInterface.sendFile("d", file.getPath(), null, new TransInfo()));

        assertTrue(stopped.renameTo(queueManager));
        // The connection pooled before the outage ends up disconnected, and once the folder is
        // back a send succeeds again.
        assertFalse(before.getConnection().isConnected());
        assertEquals(0, transInterface.sendFile("d", file.getPath(), null, new TransInfo()));
    }
}
