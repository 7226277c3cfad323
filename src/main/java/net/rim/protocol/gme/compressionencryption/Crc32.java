/*
 * Wraps java.util.zip.CRC32 so that a checksum can be fed in pieces, whole arrays or slices, and
 * read back as an int.
 */
package net.rim.protocol.gme.compressionencryption;

import java.util.zip.CRC32;

/**
 * CRC-32 checksum over the plain payload that AES encrypted payloads carry in their last four
 * bytes (big-endian).
 */
public class Crc32
{
    private final CRC32 crc = new CRC32();

    public void update(byte[] data)
    {
        crc.update(data, 0, data.length);
    }

    public void update(byte[] data, int offset, int length)
    {
        crc.update(data, offset, length);
    }

    /**
     * @return the checksum of the bytes given so far
     */
    public int value()
    {
        // getValue holds an unsigned 32-bit value in a long. The cast keeps the same bits, so
        // values of 0x80000000 and above come out negative.
        return (int) crc.getValue();
    }
}
