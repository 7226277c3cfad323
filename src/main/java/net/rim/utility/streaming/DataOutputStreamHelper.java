package net.rim.utility.streaming;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility class to provide a set of static methods to help write data to an OutputStream in big-endian order.
 */
public class DataOutputStreamHelper {
    /**
     * Writes a boolean value to the stream. If the argument <code>b</code> is <code>true</code>, the byte value
     * <code>(byte)1</code> is written; if <code>b</code> is <code>false</code>, the byte value <code>(byte)0</code>
     * is written.
     * 
     * @param out
     *            The output stream where data will be written
     * @param b
     *            A boolean value to be written
     * @throws IOException
     *             if an I/O error occurs
     * @see java.io.DataInput#readBoolean()
     */
    public static final void writeBoolean(OutputStream out, boolean b) throws IOException {
        // Writes one byte, readable by DataInput.readBoolean(), which takes any non-zero byte as
        // true.
        out.write(b ? 1 : 0);
    }

    /**
     * Writes out a <code>byte</code> to the output stream.
     * 
     * @param out
     *            The output stream where data will be written
     * @param v
     *            A <code>byte</code> value to be written.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeByte(OutputStream out, int v) throws IOException {
        // write() keeps only the low eight bits, so 300 is written as 44.
        out.write(v);
    }

    /**
     * Writes a string to the output stream as a sequence of bytes. Each character in the string is written
     * out, in sequence, by discarding its high eight bits.
     * 
     * @param out
     *            The output stream where data will be written
     * @param s
     *            A string of bytes to be written
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeBytes(OutputStream out, String s) throws IOException {
        // A null string throws NullPointerException before anything is written.
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // The cast drops the high bits, so a character 0x141 is written as 0x41. Only
            // characters up to 0xFF survive unchanged.
            out.write((byte) s.charAt(i));
        }
    }

    /**
     * Writes a <code>char</code> to the output stream as a 2-byte value, high byte first.
     * 
     * @param out
     *            The output stream where data will be written
     * @param v
     *            The data to be written
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeChar(OutputStream out, int v) throws IOException {
        // 0x1234 is written as 12 34. The mask makes >>> and >> equivalent here.
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 0) & 0xFF);
    }

    /**
     * Writes a string to the output stream as a sequence of characters. Each character is written to the
     * output stream as if by the <code>writeChar</code> method.
     * 
     * @param out
     *            The output stream where data will be written
     * @param s
     *            A <code>String</code> value to be written.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeChars(OutputStream out, String s) throws IOException {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            // Each UTF-16 code unit is written separately, so a surrogate pair takes four bytes.
            char charAt = s.charAt(i);
            out.write((charAt >>> 8) & 0xFF);
            out.write((charAt >>> 0) & 0xFF);
        }
    }

    /**
     * Converts the double argument to a <code>long</code> using the <code>doubleToLongBits</code> method in class
     * <code>Double</code>, and then writes that <code>long</code> value to the output stream as an 8-byte quantity, high
     * byte first.
     * 
     * @param out
     *            The output stream where data will be written
     * @param d
     *            The double value to be written.
     */
    public static final void writeDouble(OutputStream out, double d) throws IOException {
        // doubleToLongBits maps every NaN to one bit pattern, so distinct NaN payloads are not
        // preserved.
        writeLong(out, Double.doubleToLongBits(d));
    }

    /**
     * Converts the float argument to an <code>int</code> using the <code>floatToIntBits</code> method in class
     * <code>Float</code>, and then writes that <code>int</code> value to the output stream as a 4-byte quantity, high
     * byte first.
     * 
     * @param out
     *            The output stream where data will be written
     * @param f
     *            The float value to be written.
     */

    public static final void writeFloat(OutputStream out, float f) throws IOException {
        // floatToIntBits likewise maps every NaN to one bit pattern.
        writeInt(out, Float.floatToIntBits(f));
    }

    /**
     * Writes an <code>int</code> to the output stream as four bytes, high byte first.
     * 
     * @param out
     *            The output stream where data will be written
     * @param v
     *            An <code>int</code> to be written.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeInt(OutputStream out, int v) throws IOException {
        // 0x01020304 is written as 01 02 03 04 and -1 as FF FF FF FF. DataInput.readInt() reads it
        // back.
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 0) & 0xFF);
    }

    /**
     * Writes a <code>long</code> to the output stream as eight bytes, high byte first.
     * 
     * @param out
     *            The output stream where data will be written
     * @param v
     *            A <code>long</code> to be written.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeLong(OutputStream out, long v) throws IOException {
        // The cast binds before the mask. Each line writes one byte, most significant first,
        // matching DataInput.readLong().
        out.write((int) (v >>> 56) & 0xFF);
        out.write((int) (v >>> 48) & 0xFF);
        out.write((int) (v >>> 40) & 0xFF);
        out.write((int) (v >>> 32) & 0xFF);
        out.write((int) (v >>> 24) & 0xFF);
        out.write((int) (v >>> 16) & 0xFF);
        out.write((int) (v >>> 8) & 0xFF);
        out.write((int) (v >>> 0) & 0xFF);
    }

    /**
     * Writes a <code>short</code> to the output stream as 2 bytes, high byte first.
     * 
     * @param out
     *            The output stream where data will be written
     * @param v
     *            A <code>short</code> to be written.
     * @exception IOException
     *                if an I/O error occurs.
     */
    public static final void writeShort(OutputStream out, int v) throws IOException {
        // Bits above the low sixteen are ignored, so 0x12345 is written as 23 45.
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 0) & 0xFF);
    }
}
