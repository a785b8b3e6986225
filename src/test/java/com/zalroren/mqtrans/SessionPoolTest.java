/*
 * Loads the session pool settings with three session lines and two extra sections. It checks how
 * GlobalVar turns them into MQConnectionInfo entries and other values, then how MQTransInterface
 * behaves for a named receiver, an unknown receiver, a null receiver, and a session whose queue
 * manager folder does not exist.
 */
package com.zalroren.mqtrans;

import com.zalroren.mqtrans.file.TransFile;
import com.zalroren.mqtrans.model.ReceveFileData;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.services.GlobalVar;
import com.zalroren.mqtrans.services.MQConnectionInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The session pool settings (conf/environment_transfile.ini), with a session "down" whose queue
 * manager does not run, and a session "ua4" after a gap in the numbering.
 */
public class SessionPoolTest {

    @BeforeClass
    public static void loadSettings() throws Exception {
        // An override's key is the text before its first '=', so the three session lines either
        // replace the Session1 line together or are appended whole; the two section overrides have
        // keys like "[down]\nConnectMethod" that never match and are appended.
        TestSettings.load("environment_transfile.ini", "Session1=ua1\nSession2=down\nSession4=ua4",
            "Timeout=2", "PurgeThreadRunInterval=3", "MessageSize=4", "ThreadPoolNum=2",
            "ChunkNum=5", "[down]\nConnectMethod=0\nQueueManager=QMDOWN", "[ua4]\nQueueManager=QM1");
    }

    @Test
    public void globalVarConvertsTheSettings() {
        // Only ua1 and down become keys: ua4's line comes after a missing Session3.
        assertEquals(new HashSet<String>(Arrays.asList("ua1", "down")),
            GlobalVar.sessionPool.keySet());
        MQConnectionInfo ua1 = (MQConnectionInfo) GlobalVar.sessionPool.get("ua1");
        assertEquals("QM1", ua1.getQueueManagerName());
        assertTrue(ua1.getConnectFlag());
        assertEquals(5, ua1.getConnectionPoolNum());
        // Timeout=2 becomes 120000 ms; likewise PurgeThreadRunInterval=3 gives 180000 ms and
        // MessageSize=4 gives 4096 bytes.
        assertEquals(2 * 60 * 1000, ua1.getTimeOutTime());
        // ConnectMethod=0 in the [down] section turns that session's connect flag off.
        assertFalse(((MQConnectionInfo) GlobalVar.sessionPool.get("down")).getConnectFlag());
        assertEquals(3 * 60 * 1000, GlobalVar.purgeThreadRunInterval);
        assertEquals(4 * 1024, GlobalVar.msgSize);
        assertEquals(2, GlobalVar.chunknum);
        // tempPath is the configured TempPath plus "/trans", and its recv folder already exists
        // once the settings are loaded.
        assertEquals(TestSettings.folder.getPath() + "/trans", GlobalVar.tempPath);
        assertTrue(new File(GlobalVar.tempPath, "recv").isDirectory());
    }

    @Test(timeout = 30000)
    public void folderSentToAReceiverListsAllItsFiles() throws Exception {
        TestSettings.randomFile("tree/a.txt", 10);
        TestSettings.randomFile("tree/sub/b.txt", 20);
        // A folder is sent, with one file directly in it and one in a subfolder.
        TransFile.sendFileAsSyn("7", new File(TestSettings.folder, "tree").getPath(), "ua1");

        Set<String> listed = new HashSet<String>();
        for (Object entry : new MQTransInterface().getReceiveFileList("ua1", 1000))
            listed.add(((ReceveFileData) entry).desc.replaceAll(".*:", ""));
        assertEquals(new HashSet<String>(Arrays.asList("a.txt", "b.txt")), listed);
    }

    @Test(timeout = 30000)
    public void receiverWithoutASessionGetsNoConnection() throws Exception {
        File file = TestSettings.randomFile("nobody.bin", 100);
        MQTransInterface transInterface = new MQTransInterface();
        // An unknown receiver fails to send, and a null receiver fails the same way with these
        // settings; neither lists anything.
        assertNotEquals(0, transInterface.sendFile("8", file.getPath(), "nobody", new TransInfo()));
        assertNotEquals(0, transInterface.sendFile("8", file.getPath(), null, new TransInfo()));
        assertTrue(transInterface.getReceiveFileList("nobody", 10).isEmpty());
        assertTrue(transInterface.getReceiveFileList(null, 10).isEmpty());

        // A hand-made entry for receiver nobody, whose recvFile must return non-zero and add
        // exactly one error string.
        ReceveFileData data = new ReceveFileData();
        data.msgid = new byte[24];
        data.chunkcount = 1;
        data.desc = "h:i:nobody.bin";
        List<String> errors = new ArrayList<String>();
        assertNotEquals(0, transInterface.recvFile(data, TestSettings.folder.getPath(), "nobody",
            new TransInfo(), errors));
        assertEquals(1, errors.size());
    }

    @Test(timeout = 30000)
    public void queueManagerThatIsNotRunningGivesNoConnection() throws Exception {
        File file = TestSettings.randomFile("down.bin", 100);
        // A session whose queue manager cannot be reached gives 1 here, while MQConnectionPoolTest
        // gets 2 when QM1 goes away after a connection was made.
        assertEquals(1, new MQTransInterface().sendFile("9", file.getPath(), "down", new TransInfo()));
    }
}
