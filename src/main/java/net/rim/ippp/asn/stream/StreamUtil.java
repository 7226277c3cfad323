/*
 * Calls read until length bytes are copied or the source reports end, and returns the total; a
 * total below length means the input ended.
 */
package net.rim.ippp.asn.stream;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	public static int readFully(InputStream source, byte[] buffer, int offset, int length) throws IOException {
		int readTotal = 0;
		int readCount;
		do {
			readCount = source.read(buffer, offset, length - readTotal);
			if ( readCount == -1 ) {
				break;
			}

			offset += readCount;
			readTotal += readCount;
		} while ( readTotal != length );
		return readTotal;
	}

}
