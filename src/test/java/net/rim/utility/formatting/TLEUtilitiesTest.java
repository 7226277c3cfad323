/*
 * Writes tag, length and value fields with TLEUtilities into memory and reads them back, checking
 * exact bytes where the layout matters. Reads must follow the written order: tag byte, then a
 * length of the given size, then the value.
 */
package net.rim.utility.formatting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Tag, length and value fields as the device protocols write and read them. */
public class TLEUtilitiesTest
{
    private static DataInputStream in(byte[] b)
    {
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void taggedBytesReadBackThroughTheirLengthSize() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        TLEUtilities.writeTaggedBytes(out, 7, "abc".getBytes(), 2);
        byte[] big = new byte[300];
        Arrays.fill(big, (byte) 1);
        // a one-byte length holds at most 255, so only that much of the value is written
        TLEUtilities.writeTaggedBytes(out, 8, big, 1);

        DataInputStream in = in(bytes.toByteArray());
        assertEquals(7, in.read());
        // The two-byte length holds 3, the byte count of "abc".
        int n = TLEUtilities.readSizedInt(in, 2);
        assertEquals("abc", TLEUtilities.readString(in, n, "US-ASCII"));
        assertEquals(8, in.read());
        // The one-byte length reads back as 255, so only the first 255 of the 300 bytes follow;
        // the end of stream right after shows the rest was dropped.
        assertArrayEquals(Arrays.copyOf(big, 255), TLEUtilities.readBytes(in, TLEUtilities.readSizedInt(in, 1)));
        assertEquals(-1, in.read());
    }

    @Test
    public void compressedIntsCarrySevenBitsABytesHighestFirst() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TLEUtilities.writeTaggedCompressed(new DataOutputStream(bytes), 3, 128);
        // 128 is 1×128 + 0: 0x81 carries the 1 with its top bit marking another byte, and the last
        // byte 0 has that bit clear.
        assertArrayEquals(new byte[] { 3, 2, (byte) 0x81, 0 }, bytes.toByteArray());
        assertEquals(128, TLEUtilities.readCompressedInt(in(new byte[] { (byte) 0x81, 0 })));
    }

    @Test(expected = NumberFormatException.class)
    public void compressedIntLongerThanFiveBytesIsRejected() throws Exception
    {
        TLEUtilities.readCompressedInt(in(new byte[] { (byte) 0x81, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0 }));
    }
}
