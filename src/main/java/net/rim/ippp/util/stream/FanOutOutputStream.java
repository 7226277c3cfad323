package net.rim.ippp.util.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps several OutputStreams. All operations are applied to each wrapped
 * stream, starting with the last one. The purpose is to replace code like this:
 * <pre>
 * out.write(data);
 * out.write(otherData);
 * out.close();
 *	  
 * out2.write(data);
 * out2.write(otherData);
 * out2.close();
 * </pre>
 * With this distillation:
 * <pre>
 * FanOutOutputStream fanOut = new FanOutOutputStream(new OutputStream[] {out, out2});
 * fanOut.write(data);
 * fanOut.write(otherData);
 * fanOut.close();
 * </pre>
 * @see #close()
 * @see #write(byte[], int, int)
 * @see #write(byte[])
 * @see #write(int)
 * @see #flush()
 */
public class FanOutOutputStream extends OutputStream {

	/**
	 * Used as given, not copied. An empty array makes every operation a no-op.
	 */
	private OutputStream[] streams;

	/**
	 * Constructor.
	 * @param streams the streams to wrap
	 */
	public FanOutOutputStream(OutputStream[] streams) {
		this.streams = streams;
	}

	/**
	 * Works from the last stream to the first. If one stream throws, the streams before it in the
	 * array are not closed.
	 */
	public void close() throws IOException {
		for (int i = streams.length - 1; i >= 0; i--) {
			streams[i].close();
		}
	}

	/**
	 * Also runs last to first and stops at the first exception.
	 */
	public void flush() throws IOException {
		for (int i = streams.length - 1; i >= 0; i--) {
			streams[i].flush();
		}
	}

	/**
	 * Delegates to the ranged write, so it keeps the same last-to-first order.
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * If a stream throws here, streams earlier in the array miss these bytes, and the outputs no
	 * longer match.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = streams.length - 1; i >= 0; i--) {
			streams[i].write(b, off, len);
		}
	}

	public void write(int b) throws IOException {
		for (int i = streams.length - 1; i >= 0; i--) {
			streams[i].write(b);
		}
	}
}
