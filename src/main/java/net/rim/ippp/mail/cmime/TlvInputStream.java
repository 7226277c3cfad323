package net.rim.ippp.mail.cmime;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.shared.service.log.LogService;

/**
 * This class wraps a simple DataInputStream with a few
 * extra utility methods to simplify reading from an
 * input stream. Also since we know when we create an
 * TlvInputStream that the source will always be a
 * TrackingByteInputStream we verfy that and use
 * the TrackingByteInputStream to get offset and length
 * information
 */
public class TlvInputStream extends DataInputStream implements MimeConstants {

    /**
     * Null when the stream passed in is not a TrackingByteInputStream; getPosition and getCount
     * then throw NullPointerException.
     */
    private TrackingByteInputStream source;

    /**
     * Create an TlvInputStream from a regular InputStream.
     * <p>
     * We will save a reference to the TrackingByteInputStream
     * for offset and position information.
     * <p>
     */
    public TlvInputStream(InputStream i) {
        super(i);

        if (i instanceof TrackingByteInputStream) {
            source = (TrackingByteInputStream)i;
        }
        else {
            CmimeLogger.log(LogService.LEVEL_ERROR, "invalid input to constructor");
        }
    }

    /**
     * A utility method to read a variable integer length and
     * value from the input stream.  The high bit of each byte
     * marks that more bytes follow, the lower 7 bits hold the value.
     * 
     * @return the integer value read from the stream
     */
    public int readVarInt() throws IOException {
        // Inverse of TlvOutputStream.writeLength: 0x82 0x2C reads as 2 * 128 + 44 = 300. Bits
        // beyond 32 are shifted out without error, and end of stream throws EOFException.
        int result = 0;
        byte b;
        while (((b = this.readByte()) & 0x80) != 0) result = ((result << 7) + (b & 0x7F));
        result = ((result << 7) + (b & 0x7F));

        return result;
    }

    /**
     * A utility methods to read a specified number of bytes from an
     * InputStream into a String with UTF-8 encoding.
     * 
     * @param byteCount The number of bytes to read
     * @return the converted String
     */
    public String readString(int byteCount) throws IOException {
        int count;
        if (byteCount == 0) return "";
        // available() is the unread byte count of the wrapped stream, so a length running past the
        // data is rejected before allocating.
        if (byteCount < 0 || byteCount > this.available()) {
            throw new IOException("Invalid string length: " + byteCount);
        }

        byte b[] = new byte[byteCount];
        if ((count = this.read(b)) != byteCount) {
            // A short read is only logged; the unfilled tail of b stays zero and is decoded too.
            CmimeLogger.log(LogService.LEVEL_ERROR, "Read count mismatch: Read:[ " + count + "] Expected:[" + byteCount + "]");
        }
        return new String(b, "UTF-8");
    }

    /**
     * A utility method to read an unsigned integer.  If we know the
     * size of the input is limited to at most 4 bytes, then no oprtations
     * are neccessary since readInt() gives us what we need.
     * 
     * @param length The length of the int desired in bytes
     * @return the unsigned integer as a Java int
     */
    public int readUnsignedInt(int length) throws IOException {
        if (length == 1) {
            return this.readUnsignedByte();
        }
        else if (length == 2) {
            return this.readUnsignedShort();
        }
        else if (length == 4) {
            // readInt is signed, so a 4-byte value of 0x80000000 or above comes back negative.
            return this.readInt();
        }
        else {
            // Big-endian, e.g. the 3 bytes 01 00 00 give 65536. A length of 0 or less returns 0
            // without reading, and past 4 bytes only the low 32 bits remain.
            int i = 0;
            for (int index = 0; index < length; index++) {
                i = i << 8;
                i += this.readUnsignedByte();
            }
            return i;
        }
    }

    /**
     * Return the current position within the input stream
     * 
     * @return int The position found
     */
    public int getPosition() 
    {
        return source.getPosition();
    }
    
    /**
     * Return the length of the byte array being tracked by this stream
     * 
     * @return int The length found
     */
    public int getCount() 
    {
        return source.getCount();
    }
    
}
