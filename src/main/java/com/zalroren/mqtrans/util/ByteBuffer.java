/*
 * Static helpers over byte arrays: fill, copy, lowercase hex, and fixed-width records. pack lays
 * each field into a space-filled buffer at the running sum of the lengths before it, and unpack
 * cuts the same offsets back out and trims them.
 */
package com.zalroren.mqtrans.util;

import java.util.Arrays;

/**
 * 字节数组操作.
 */
public class ByteBuffer {

    public static void memset(byte[] dest, byte value) {
        Arrays.fill(dest, value);
    }

    public static void memcpy(byte[] dest, int destOffset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    public static String ByteToHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Each byte gives two digits, high nibble first, and the & 0x0f drops the sign bits
            // the shift brings in, so byte -1 becomes "ff".
            hex.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
            hex.append(Character.forDigit(data[i] & 0x0f, 16));
        }
        return hex.toString();
    }

    /**
     * 按定长字段打包: 每个字段以空格补齐到其长度,超长时截断,null按空串处理.
     */
    public static byte[] pack(String[] fields, int[] lengths) {
        int total = 0;
        for (int i = 0; i < lengths.length; i++)
            total += lengths[i];
        byte[] data = new byte[total];
        memset(data, (byte) 0x20);
        int offset = 0;
        for (int i = 0; i < fields.length; i++) {
            // The cut at lengths[i] counts bytes of the platform charset, not chars; for example
            // "abcdef" into a field of length 4 writes "abcd" and leaves the next field's offset
            // unchanged.
            byte[] field = (fields[i] == null ? "" : fields[i]).getBytes();
            memcpy(data, offset, field, 0, Math.min(field.length, lengths[i]));
            offset += lengths[i];
        }
        return data;
    }

    /**
     * 按定长字段拆包,去掉补齐的空格.
     */
    public static String[] unpack(byte[] data, int[] lengths) {
        String[] fields = new String[lengths.length];
        int offset = 0;
        for (int i = 0; i < lengths.length; i++) {
            fields[i] = new String(data, offset, lengths[i]).trim();
            offset += lengths[i];
        }
        return fields;
    }
}
