/*
 * Builds the receive and send panels without showing them, reads their private fields by
 * reflection, and clicks their buttons. doClick runs the listeners on the test thread before it
 * returns.
 */
package com.zalroren.mqtrans.ui;

import com.zalroren.mqtrans.MQTransInterface;
import com.zalroren.mqtrans.TestSettings;
import com.zalroren.mqtrans.model.ReceveFileData;
import com.zalroren.mqtrans.model.TransInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JTable;

import static org.junit.Assert.assertEquals;

/**
 * The two windows' panels, driven through their buttons (headless: the dialogs are not shown).
 */
public class WindowsTest {

    @BeforeClass
    public static void loadSettings() throws Exception {
        TestSettings.load("environment_transfile_old.ini", "MessageSize=1");
    }

    /**
     * getDeclaredField looks only in the panel's own class, not its superclasses.
     */
    private static Object field(Object panel, String name) throws Exception {
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    @Test(timeout = 30000)
    public void queryFillsTheDownloadTableWithTheSentFiles() throws Exception {
        // Queues are cleared, so the first query finds nothing, yet the table still shows one row
        // whose name column is three spaces.
        TestSettings.clearQueues();
        RecvFileUI panel = new RecvFileUI();
        JTable table = (JTable) field(panel, "tableView");
        ((JButton) field(panel, "btnQuery")).doClick();
        assertEquals(1, table.getRowCount());
        assertEquals("   ", table.getValueAt(0, 1));

        File file = TestSettings.randomFile("table.bin", 2100);
        // Sent with an empty requester id; after the second query the single row holds the name,
        // the length as text, and chunk count 1.
        assertEquals(0, new MQTransInterface().sendFile("", file.getPath(), null, new TransInfo()));
        ((JButton) field(panel, "btnQuery")).doClick();
        assertEquals(1, table.getRowCount());
        assertEquals("table.bin", table.getValueAt(0, 1));
        assertEquals("2100", table.getValueAt(0, 2));
        assertEquals(1, table.getValueAt(0, 3));
    }

    @Test(timeout = 30000)
    public void uploadStartSendsTheChosenFile() throws Exception {
        File file = TestSettings.randomFile("upload.bin", 3000);
        SendFileUI panel = new SendFileUI();
        Field chosen = SendFileUI.class.getDeclaredField("needSendFileName");
        chosen.setAccessible(true);
        // The file choice is set straight into needSendFileName, and btnStart is enabled by hand
        // before the click.
        chosen.set(panel, file.getPath());
        JButton start = (JButton) field(panel, "btnStart");
        start.setEnabled(true);
        start.doClick();

        // The send may finish after doClick returns, so the list is polled every 20 ms until
        // upload.bin shows, within the 30 s timeout.
        while (true) {
            for (Object entry : new MQTransInterface().getReceiveFileList(null, 1000))
                if (((ReceveFileData) entry).desc.endsWith(":upload.bin")) {
                    assertEquals(3000, ((ReceveFileData) entry).fileLength);
                    return;
                }
            Thread.sleep(20);
        }
    }
}
