/*
 * Stand-in for the IBM MQ client's MQQueue (see README). Each message is a file in the queue's
 * folder, named <put time and sequence>.<message id>.<correlation id> (ids in hex) so that
 * matching needs no reads; it is written under a temporary name and renamed, so it appears
 * whole, and a destructive get renames it away first, so only one getter, in any process, has it.
 */
package com.ibm.mq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MQQueue {
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final String process = Integer.toHexString(new Random().nextInt());

    private MQQueueManager queueManager;
    private File directory;
    private int openOptions;
    private boolean open = true;
    // last message returned by a browse
    private String browseCursor = null;

    MQQueue(MQQueueManager queueManager, File directory, int openOptions) {
        this.queueManager = queueManager;
        this.directory = directory;
        this.openOptions = openOptions;
    }

    public void put(MQMessage message, MQPutMessageOptions pmo) throws MQException {
        // 2039: not opened for output (16)
        check(16, 2039);
        String name = String.format("%013d%06d-%s.%s.%s", System.currentTimeMillis(),
            sequence.incrementAndGet() % 1000000, process, hex(message.messageId),
            hex(message.correlationId));
        File temp = new File(directory, name + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
            try {
                out.writeInt(message.messageType);
                out.writeUTF(message.format);
                out.writeInt(message.persistence);
                out.write(message.getBody());
            }
            finally {
                out.close();
            }
        }
        catch (IOException exc) {
            temp.delete();
            throw new MQException(2, 2102, exc);
        }
        if (!temp.renameTo(new File(directory, name)))
            throw new MQException(2, 2102, name);
    }

    public void get(MQMessage message, MQGetMessageOptions gmo) throws MQException {
        boolean browse = (gmo.options & (16 | 32)) != 0;
        // 2036: not opened for browse (8); 2037: not opened for input (1, 2 or 4)
        if (browse)
            check(8, 2036);
        else
            check(1 | 2 | 4, 2037);
        if ((gmo.options & 16) != 0)
            browseCursor = null;
        String msgId = selector((gmo.matchOptions & 1) != 0, message.messageId);
        String correlId = selector((gmo.matchOptions & 2) != 0, message.correlationId);
        long deadline = System.currentTimeMillis() + gmo.waitInterval;
        while (true) {
            queueManager.checkConnection();
            String[] names = directory.list();
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                String[] parts = names[i].split("\\.");
                if (parts.length != 3 || !matches(parts[1], msgId) || !matches(parts[2], correlId))
                    continue;
                if (browse && browseCursor != null && names[i].compareTo(browseCursor) <= 0)
                    continue;
                File file = new File(directory, names[i]);
                if (browse) {
                    if (read(file, message, parts)) {
                        browseCursor = names[i];
                        return;
                    }
                }
                else {
                    File taken = new File(directory, names[i] + ".get");
                    if (file.renameTo(taken)) {
                        read(taken, message, parts);
                        taken.delete();
                        return;
                    }
                }
            }
            // 2033: no message available
            if ((gmo.options & 1) == 0
                || (gmo.waitInterval != -1 && System.currentTimeMillis() >= deadline))
                throw new MQException(2, 2033, directory.getName());
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException exc) {
                throw new MQException(2, 2033, exc);
            }
        }
    }

    public void close() throws MQException {
        check(0, 2019);
        open = false;
    }

    /** Fails with reason when the queue is closed or was not opened with one of the options. */
    private void check(int options, int reason) throws MQException {
        queueManager.checkConnection();
        if (!open)
            throw new MQException(2, 2019, directory.getName());
        if (options != 0 && (openOptions & options) == 0)
            throw new MQException(2, reason, directory.getName());
    }

    /** Reads a message file into message; false when another getter took it first. */
    private boolean read(File file, MQMessage message, String[] parts) throws MQException {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                message.messageType = in.readInt();
                message.format = in.readUTF();
                message.persistence = in.readInt();
                byte[] body = new byte[(int) file.length()];
                int length = 0;
                for (int count; (count = in.read(body, length, body.length - length)) > 0;)
                    length += count;
                message.setBody(Arrays.copyOf(body, length));
            }
            finally {
                in.close();
            }
        }
        catch (IOException exc) {
            if (!file.exists())
                return false;
            throw new MQException(2, 2102, exc);
        }
        message.messageId = unhex(parts[1]);
        message.correlationId = unhex(parts[2]);
        return true;
    }

    /** The id to match in hex, or null for any: not asked for, or all zero bytes. */
    private static String selector(boolean asked, byte[] id) {
        String wanted = hex(id);
        return asked && !wanted.matches("0*") ? wanted : null;
    }

    private static boolean matches(String id, String wanted) {
        return wanted == null || wanted.equals(id);
    }

    /** The 24-byte id, padded with zero bytes or cut, in hex. */
    private static String hex(byte[] id) {
        byte[] padded = Arrays.copyOf(id == null ? new byte[0] : id, 24);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < padded.length; i++)
            text.append(String.format("%02x", padded[i] & 0xff));
        return text.toString();
    }

    private static byte[] unhex(String text) {
        byte[] id = new byte[text.length() / 2];
        for (int i = 0; i < id.length; i++)
            id[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        return id;
    }
}
