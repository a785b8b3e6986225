/*
 * Stand-in for the IBM MQ client's MQMessage (see README): the descriptor fields the project
 * sets, and a body written and read at a cursor.
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Keeps message descriptor fields and a growable body with one cursor that writes and reads both
 * move; MQQueue saves and restores the body through getBody and setBody.
 */
public class MQMessage {
    public int messageType = 8;
    public String format = "        ";
    public int persistence = 2;
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];

    private byte[] buffer = new byte[256];
    private int length = 0;
    private int position = 0;

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int count) throws IOException {
        if (position + count > buffer.length)
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + count));
        System.arraycopy(data, offset, buffer, position, count);
        position += count;
        length = Math.max(length, position);
    }

    public void readFully(byte[] data) throws IOException {
        if (length - position < data.length)
            throw new EOFException();
        System.arraycopy(buffer, position, data, 0, data.length);
        position += data.length;
    }

    public int getDataLength() throws IOException {
        return length - position;
    }

    public void clearMessage() throws IOException {
        length = 0;
        position = 0;
    }

    byte[] getBody() {
        return Arrays.copyOf(buffer, length);
    }

    void setBody(byte[] body) {
        buffer = body;
        length = body.length;
        position = 0;
    }
}
