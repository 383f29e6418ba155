/*
 * Reads and writes int, long and float values on byte streams in little-endian order, lowest byte
 * first. Integer writes shift and mask one byte at a time, while floats go through a ByteBuffer
 * set to little-endian. Reads throw EOFException as soon as the stream ends before a value is
 * complete.
 */
package com.lorvatix.mobile.pdfreader.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LittleEndianStreams {
    /**
     * Returns the next byte as 0 to 255, so the stream's -1 end marker can't be mistaken for data.
     */
    public static int readUnsignedByte(InputStream in) throws IOException {
        int b;
        if ((b = in.read()) == -1)
            throw new EOFException();
        return b;
    }

    /**
     * Loops because one read may return fewer bytes than asked for; an empty array returns 0
     * without reading.
     */
    private static int readFully(InputStream in, byte[] b) throws IOException {
        int count = 0;
        int n;
        while (count < b.length) {
            if ((n = in.read(b, count, b.length - count)) == -1)
                throw new EOFException();
            count += n;
        }
        return count;
    }

    public static void writeFloat(OutputStream out, float value) throws IOException {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array());
    }

    /**
     * For 0x12345678 the bytes written are 0x78, 0x56, 0x34, 0x12; write keeps only the low eight
     * bits of each argument.
     */
    public static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v >> 0 & 0xFF);
        out.write(v >> 8 & 0xFF);
        out.write(v >> 16 & 0xFF);
        out.write(v >> 24 & 0xFF);
    }

    public static void writeLong(OutputStream out, long v) throws IOException {
        out.write((byte) (v >>> 0));
        out.write((byte) (v >>> 8));
        out.write((byte) (v >>> 16));
        out.write((byte) (v >>> 24));
        out.write((byte) (v >>> 32));
        out.write((byte) (v >>> 40));
        out.write((byte) (v >>> 48));
        out.write((byte) (v >>> 56));
    }

    /**
     * Each byte is 0 to 255, so the shifted parts never overlap and adding them equals OR-ing
     * them. Bytes FF FF FF FF give 255<<24, which wraps into the sign bit, and the sum is -1.
     */
    public static int readInt(InputStream in) throws IOException {
        return (readUnsignedByte(in) << 0) +
                (readUnsignedByte(in) << 8) +
                (readUnsignedByte(in) << 16) +
                (readUnsignedByte(in) << 24);
    }

    public static float readFloat(InputStream in) throws IOException {
        byte[] b = new byte[4];
        readFully(in, b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
    }
}
