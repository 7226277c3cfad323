package net.rim.ippp.wap.codec;

import java.io.InputStream;

/**
 * An utility class for encoding/decoding uintvar types
 */

public final class UintvarCodec {

    /**
     * Convert an int to uintvar, return the length
     */
    public static short encodeUintvar(int v, byte[] p) {
        return encodeUintvar((long) v, p);
    }

    /**
     * Convert an long to uintvar, return the length if p is NULL, return 0
     * 
     * @return length of the uintvar
     */
    public static short encodeUintvar(long v, byte[] p) {
        if (p == null)
            return 0;
        // Only the low 33 bits are kept, so the result is at most 5 bytes. The bytes are written
        // right-aligned at the end of p, with the high bit set on all but the last: 300 gives 0x82
        // 0x2C and returns 2.
        long value = v & 0x01FFFFFFFFL;
        int pos = p.length;
        int len = 1;
        p[pos - len] = (byte) ((value & 0x7FL) & 0xFF);
        while ((value >>= 7) > 0) {
            len++;
            p[pos - len] = (byte) (((value & 0x7FL) + 0x80) & 0xFF);
        }
        return (short) len;
    }

    public static long decodeUintvarStream(InputStream in) {
        if (in == null)
            return 0L;

        long res = 0L;
        
        try
        {
	        while (true) {
	            int readInt = in.read();
	            // End of stream, or a read error, returns the bits gathered so far, which cannot
	            // be told apart from a complete value.
	            if (readInt == -1)
	                return res;
	
	            res = (res << 7) | (readInt & 0x7F);
	            if ((readInt & 0x80) == 0)
	                return res;
	        }
        }
        catch (Exception ex)
        {
        	return res;
        }
    }

    /**
     * Convert an uintvar to long. if p is NULL, return 0
     * @return long value
     */
    public static long decodeUintvar(byte[] p, int offset) {
        if (p == null)
            return 0;

        long res = 0;
        while (true) {
            // There is no bound here: if no byte has its high bit clear, reading runs past the end
            // of p and throws.
            int c = p[offset++];
            res = (res << 7) | (c & 0x7F);
            if ((c & 0x80) == 0) {
                return res;
            }
        }
    }

    /**
     * Return the number of bytes of the uintvar at offset. if p is NULL, return
     * 0
     * @return length of uintvar
     */
    public static int uintvarLength(byte[] p, int offset) {
        if (p == null) {
            return 0;
        }

        int res = 0;
        while (true) {
            res += 1;
            if ((p[offset++] & 0x80) == 0)
                return res;
        }
    }

    /**
     * Return the length of a uintvar
     * 
     * @param v the value to calculate
     * @return short - the size of the uintvar
     */
    public static short uintvarSize(int v) {
        // This uses the same mask and loop as encodeUintvar, so the sizes match: 127 takes 1 byte
        // and 128 takes 2.
        long value = v & 0x01FFFFFFFFL;
        short len = 1;

        while ((value >>= 7) > 0) {
            len++;
        }
        return len;
    }
}
