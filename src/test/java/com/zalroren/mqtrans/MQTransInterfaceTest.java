/*
 * Drives MQTransInterface end to end against queue manager QM1, whose queues are folders of
 * message files under a new test folder. Each test sends a random file, finds it in
 * getReceiveFileList by the name at the end of its desc, and receives it into a new folder to
 * compare bytes. Queues are emptied before every test, so each listing holds only that test's
 * files.
 */
package com.zalroren.mqtrans;

import com.zalroren.mqtrans.model.FileTransControlMsg;
import com.zalroren.mqtrans.model.ReceveFileData;
import com.zalroren.mqtrans.model.SendFileControl;
import com.zalroren.mqtrans.model.TransInfo;
import com.zalroren.mqtrans.services.GlobalVar;
import com.zalroren.mqtrans.services.MQTranSendService;
import com.zalroren.mqtrans.util.ByteBuffer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Send, list and receive through the stand-in queue manager with one connection: 1 KB segments,
 * files over 4096 bytes in 2 chunks.
 */
public class MQTransInterfaceTest {
    private MQTransInterface transInterface = new MQTransInterface();

    @BeforeClass
    public static void loadSettings() throws Exception {
        // The values replace the shipped file's lines; 1 gives the 1024-byte segments that the
        // resume test's segSize and its 1024-byte progress record assume.
        TestSettings.load("environment_transfile_old.ini", "MessageSize=1", "FileSize=4096",
            "ThreadPoolNum=2", "ChunkNum=2");
    }

    @Before
    public void emptyQueues() {
        // Runs before each test so that queuedMessages and getReceiveFileList see only what that
        // test puts.
        TestSettings.clearQueues();
    }

    /**
     * desc is colon-separated with the file name last (three parts, as the first test checks);
     * returns the first entry ending in ":" plus the name, or null.
     */
    private ReceveFileData listed(String fileName) {
        for (Object entry : transInterface.getReceiveFileList(null, 1000)) {
            ReceveFileData data = (ReceveFileData) entry;
            if (data.desc.endsWith(":" + fileName))
                return data;
        }
        return null;
    }

    private File receive(ReceveFileData data) throws Exception {
        // A nanoTime-named folder gives each call a folder of its own, so a receive never finds an
        // earlier copy of the file.
        File saveDirectory = new File(TestSettings.folder, "received" + System.nanoTime());
        saveDirectory.mkdirs();
        List<String> errors = new ArrayList<String>();
        TransInfo transInfo = new TransInfo();
        assertEquals(0, transInterface.recvFile(data, saveDirectory.getPath(), null, transInfo,
            errors));
        assertTrue(errors.isEmpty());
        assertEquals(data.fileLength, transInfo.getTotalReceivedSize());
        // The saved file is looked up by the text after desc's last colon.
        return new File(saveDirectory, data.desc.substring(data.desc.lastIndexOf(':') + 1));
    }

    @Test(timeout = 30000)
    public void sentFileIsListedWithItsRequesterAndLength() throws Exception {
        File file = TestSettings.randomFile("list.bin", 3000);
        TransInfo transInfo = new TransInfo();
        assertEquals(0, transInterface.sendFile("r1", file.getPath(), null, transInfo));
        // The sent total equals the whole file length after a synchronous send.
        assertEquals(3000, transInfo.getTotalSendedSize());

        ReceveFileData data = listed("list.bin");
        assertEquals("r1", data.requesterId);
        assertEquals(3000, data.fileLength);
        // 3000 bytes is not over FileSize 4096, so the file travels as one chunk.
        assertEquals(1, data.chunkcount);
        assertEquals(3, data.desc.split(":").length);
    }

    @Test(timeout = 30000)
    public void receivedFileHasTheSentBytesAndLeavesTheQueuesEmpty() throws Exception {
        File file = TestSettings.randomFile("whole.bin", 2500);
        assertEquals(0, transInterface.sendFile("r2", file.getPath(), null, new TransInfo()));

        assertTrue(TestSettings.sameBytes(file, receive(listed("whole.bin"))));
        // Receiving takes the file's messages off the queues, so afterwards no queue folder under
        // QM1 holds any.
        assertEquals(new ArrayList<String>(), TestSettings.queuedMessages());
    }

    @Test(timeout = 30000)
    public void fileOverFileSizeTravelsInChunks() throws Exception {
        // 10001 bytes is over 4096, so two chunks go out, and receive must still rebuild all 10001
        // bytes and report them as received.
        File file = TestSettings.randomFile("chunked.bin", 10001);
        assertEquals(0, transInterface.sendFile("r3", file.getPath(), null, new TransInfo()));

        ReceveFileData data = listed("chunked.bin");
        assertEquals(2, data.chunkcount);
        assertEquals(10001, data.fileLength);
        assertTrue(TestSettings.sameBytes(file, receive(data)));
    }

    @Test(timeout = 30000)
    public void resendOfAQueuedFileAddsNothing() throws Exception {
        File file = TestSettings.randomFile("twice.bin", 5000);
        assertEquals(0, transInterface.sendFile("r4", file.getPath(), null, new TransInfo()));
        List<String> queued = TestSettings.queuedMessages();

        assertEquals(0, transInterface.sendFile("r4", file.getPath(), null, new TransInfo()));
        // The second send of the same requester and path leaves the message names exactly as after
        // the first, so it put nothing new.
        assertEquals(queued, TestSettings.queuedMessages());
    }

    /** ControlMsgPersist is on in the shipped settings. */
    @Test(timeout = 30000)
    public void sendResumesAfterTheSegmentsItsProgressRecordCounts() throws Exception {
        File file = TestSettings.randomFile("resume.bin", 3000);
        FileTransControlMsg controlMsg = new FileTransControlMsg();
        controlMsg.receiverName = "";
        controlMsg.requesterId = "r5";
        controlMsg.hostName = "host";
        controlMsg.ipAddress = "127.0.0.1";
        controlMsg.dirName = file.getParent();
        controlMsg.fileName = file.getName();
        // dataSize 3000 with segSize 1024 makes three segments: 1024, 1024 and 952 bytes.
        controlMsg.dataSize = "3000";
        controlMsg.segSize = "1024";
        controlMsg.queueName = GlobalVar.queueName;
        controlMsg.tradeCode = "1";
        // a file id of 20 bytes and chunk number 1, as MQTransInterface makes them
        byte[] msgid = Arrays.copyOf("resume-test-file-id!".getBytes(), 24);
        // Index 23 is the last of the 24 bytes, after the 20-byte id and its zero padding.
        msgid[23] = 1;
        Map<Object, Object> controls = new HashMap<Object, Object>();
        TransInfo transInfo = new TransInfo();

        // an earlier run put the control message and the first segment, and recorded that
        assertEquals(0, new MQTranSendService(msgid, controlMsg, transInfo, controls, this)
            .sendFile());
        // Segment names end in "." plus the hex of "1" padded to 24 bytes; the loop deletes every
        // message except those on the control queue and that first segment.
        String firstSegment = "." + ByteBuffer.ByteToHex(Arrays.copyOf("1".getBytes(), 24));
        for (String message : TestSettings.queuedMessages())
            if (!message.startsWith(GlobalVar.fileTransControlQueueName + "/")
                && !message.endsWith(firstSegment))
                new File(TestSettings.folder, "mq/QM1/" + message).delete();
        // get finds the record only because the same msgid array is the key; byte arrays hash by
        // identity.
        SendFileControl record = (SendFileControl) controls.get(msgid);
        record.sendedDataSize = 1024;
        record.sendedSegNum = 1;
        RandomAccessFile recordFile = new RandomAccessFile(
            GlobalVar.tempPath + "/send/" + ByteBuffer.ByteToHex(msgid), "rw");
        // setLength(0) drops the earlier contents, so the file under tempPath/send/<hex of msgid>
        // holds only the record claiming one segment, 1024 bytes, sent.
        recordFile.setLength(0);
        recordFile.write(record.packMsgData());
        recordFile.close();

        // this run sends the other two segments only, then the finish message
        TransInfo resumed = new TransInfo();
        // A new, empty controls map, so the progress can come only from the record file.
        assertEquals(0, new MQTranSendService(msgid, controlMsg, resumed,
            new HashMap<Object, Object>(), this).sendFile());
        // The total still reaches 3000: the 1024 bytes already recorded plus the 1976 this run
        // sends.
        assertEquals(3000, resumed.getTotalSendedSize());
        assertEquals(5, TestSettings.queuedMessages().size());

        ReceveFileData data = listed("resume.bin");
        assertTrue(TestSettings.sameBytes(file, receive(data)));
    }

    @Test(timeout = 60000)
    public void manySendsBackToBackAllComplete() throws Exception {
        // Forty sends in a row, of files from 100 to 139 bytes; each must return 0, and with the
        // queues cleared before the test the listing must hold exactly those 40.
        for (int i = 0; i < 40; i++) {
            File file = TestSettings.randomFile("many/" + i + ".bin", 100 + i);
            assertEquals(0, transInterface.sendFile("r6", file.getPath(), null, new TransInfo()));
        }
        assertEquals(40, transInterface.getReceiveFileList(null, 1000).size());
    }
}
