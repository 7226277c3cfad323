package torbeto.mirrim.gateway;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * This method reads the specified number of bytes from the specified input
	 * stream into the specified byte array. It returns the number of bytes
	 * actually read; that is, <code>len</code>, minus any unfulfilled
	 * bytes. In other words, the return value will <i>not</i> be the same as
	 * <code>len</code> if the length has not been completely
	 * satisfied.
	 * 
	 * @param in the input stream from which to read the data
	 * @param b the byte array into which to place the data
	 * @param off the start offset of the data
	 * @param len the number of bytes to read
	 * 
	 * @return the length, in bytes, of the actual data that were copied
	 * 
	 * @throws IOException thrown by the <code>read()</code> method, among others
	 */
	public static int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		int n = 0;
		int i = 0;

		// Each read appends after the last and asks only for the shortfall. For example, len 10
		// filled by reads of 4 and 6 returns 10, while end of stream after 4 returns 4.
		while ((i = in.read(b, off, len - n)) != -1) {
			off += i;
			n += i;

			if (n == len) {
				break;
			}
		}

		return n;
	}
}
