/*
 * Fills a byte range from a stream by calling InputStream.read in a loop, because one call may
 * return fewer bytes than asked for.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers of the ASN.1 readers.
 */
final class StreamUtil {

    /**
     * Reads until length bytes are read or the stream ends.
     *
     * @return the number of bytes read, or -1 if the stream ended before any byte was read
     */
    static int read(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int count = in.read(buffer, offset + total, length - total);
            if (count == -1) {
                // End of stream before any byte gives -1, as InputStream.read does. After partial
                // data the partial count is returned instead. A length of 0 returns 0 without
                // reading.
                return total == 0 ? -1 : total;
            }
            total += count;
        }
        return total;
    }
}
