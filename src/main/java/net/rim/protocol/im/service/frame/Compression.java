/*
 * Handles only compression type 0x1, which copies the bytes unchanged. Any other type throws
 * UnsupportedOperationException, which the frame sender and the assembler catch and report.
 */
package net.rim.protocol.im.service.frame;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.ByteSource;

public class Compression {
    private static int defaultCompressionType = 0x1;

    public static int getDefaultCompressionType() {
        return defaultCompressionType;
    }

    public static int compress(final ByteSource input, final int len, final ByteSinkBuffer out,
            final int supportedTypes) {
        // Check supported type
        if (isTypeSupported(0x1, supportedTypes)) {
            // compress picks 0x1 whenever that bit is set in supportedTypes, e.g. 3 yields 1 while
            // 2 throws; the caller stores the returned type in the frame flags.
            out.transferFrom(input, len);
            return 0x1;
        }
        throw new UnsupportedOperationException("Compression type(s) not supported: " + supportedTypes);
    }

    public static void decompress(final ByteSource input, final int len, final ByteSinkBuffer out,
            final int compressionType) {
        if (compressionType == 0x1) {
            out.transferFrom(input, len);
            return;
        }
        throw new UnsupportedOperationException("Compression type(s) not supported: " + compressionType);
    }

    private static boolean isTypeSupported(final int bitMask, final int flags) {
        // True only when every bit of bitMask is also set in flags.
        return (flags & bitMask) == bitMask;
    }
}
