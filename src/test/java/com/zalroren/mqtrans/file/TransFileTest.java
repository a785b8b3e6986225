/*
 * Calls TransFile's static send and receive, synchronous and asynchronous, with 1024-byte
 * segments. awaitListed polls the receive list every 20 ms until the requester shows, and each
 * test's 30 s timeout bounds all of its waits.
 */
package com.zalroren.mqtrans.file;

import com.zalroren.mqtrans.TestSettings;
import com.zalroren.mqtrans.model.ReceveFileData;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * The static API as the console programs use it, with the single connection settings.
 */
public class TransFileTest {

    @BeforeClass
    public static void loadSettings() throws Exception {
        TestSettings.load("environment_transfile_old.ini", "MessageSize=1");
    }

    private static ReceveFileData awaitListed(String requesterId) throws InterruptedException {
        while (true) {
            // Polls because an asynchronous send may not have put the file yet, and returns the
            // first entry with that requester id.
            for (Object entry : TransFile.getRecieveFileList()) {
                ReceveFileData data = (ReceveFileData) entry;
                if (data.requesterId.equals(requesterId))
                    return data;
            }
            Thread.sleep(20);
        }
    }

    @Test(timeout = 30000)
    public void asyncSendThenAsyncReceiveDeliversTheFile() throws Exception {
        File file = TestSettings.randomFile("async.bin", 5000);
        TransFile.sendFileAsAsyn("a1", file.getPath(), null);
        File saveDirectory = new File(TestSettings.folder, "async");
        saveDirectory.mkdirs();
        TransFile.recieveFileAsAsyn(saveDirectory.getPath(), awaitListed("a1"));

        File received = new File(saveDirectory, "async.bin");
        // The asynchronous receive may return before the file is written, so the test waits until
        // it exists with all 5000 bytes before comparing.
        while (!received.exists() || received.length() < 5000)
            Thread.sleep(20);
        assertTrue(TestSettings.sameBytes(file, received));
    }

    @Test(timeout = 30000)
    public void syncReceiveCreatesAMissingFolder() throws Exception {
        File file = TestSettings.randomFile("sync.bin", 3000);
        TransFile.sendFileAsSyn("s1", file.getPath(), null);
        // new/folder does not exist yet, and the synchronous receive has to make it.
        File saveDirectory = new File(TestSettings.folder, "new/folder");
        TransFile.recieveFileAsSyn(saveDirectory.getPath(), awaitListed("s1"));

        assertTrue(TestSettings.sameBytes(file, new File(saveDirectory, "sync.bin")));
    }
}
