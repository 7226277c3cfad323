/*
 * Reads into a buffer until the requested length has arrived or the stream ends.
 */
package torbeto.mirrim.database;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    public static int readFully(InputStream in, byte[] data, int offset, int len) throws IOException {
        int totalBytesRead = 0;
        do {
            // At end of stream the result is shorter than len; with len 10, reads of 4 and then -1
            // return 4. With len 0 the loop exits after one read.
            int read = in.read(data, offset, len - totalBytesRead);
            if (read == -1) {
                break;
            }
            totalBytesRead += read;
            offset += read;
        }while(totalBytesRead != len);
        return totalBytesRead;
    }
}
