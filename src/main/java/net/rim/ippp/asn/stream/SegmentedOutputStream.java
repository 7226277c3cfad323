package net.rim.ippp.asn.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class allows for multiple output streams to buffer information so long as the data is written when the data is
 * available. When multiple segments are currently open, data from segments that start later in the data but are closed
 * first will remain buffered until all prior segments are closed. If a value other then that of the current segment is
 * passed to write, then the data is buffered. If a value is passed that is equal to that of the current segment, the
 * data is written to the main stream. If a value passed is less then that of the current segment, then an exception is
 * thrown.
 */
public class SegmentedOutputStream {

	/**
	 * Segments are indexed in creation order. Only the segment at currentIndex writes straight to
	 * sink; later segments buffer their data.
	 */
	private Vector       segments;
	private OutputStream sink;
	private int          currentIndex;

	// =================================================================
	// Creation
	// =================================================================

	public SegmentedOutputStream(OutputStream sink) {
		this.sink = sink;
		this.currentIndex = 0;
		this.segments = new Vector();
	}

	// =========================================================================
	// Public methods.
	// =========================================================================

	public OutputStream newSegment() {
		ChannelOutputStream newStream = new ChannelOutputStream(this, this.segments.size());
		this.segments.addElement(newStream);
		return newStream;
	}

	public void writeSegment(int index, byte[] bytes, int offset, int length) throws IOException {
		// Writing to an index below currentIndex throws, because that segment's data has already
		// been emitted.
		if (index > this.currentIndex) {
			ChannelOutputStream currentSegment = (ChannelOutputStream) this.segments.elementAt(index);
			if (currentSegment.isOpen() == false) {
				throw new IllegalStateException();
			}
			currentSegment.getBuffer().write(bytes, offset, length);
		} else if (index == this.currentIndex) {
			this.sink.write(bytes, offset, length);
		} else {
			throw new IllegalStateException();
		}
	}

	public void flushSegment(int index) throws IOException {
		if (index > this.currentIndex) {
			ChannelOutputStream currentStream = (ChannelOutputStream) this.segments.elementAt(index);
			if (currentStream.isOpen() == false) {
				throw new IllegalStateException();
			}
			currentStream.getBuffer().flush();
		} else if (index == this.currentIndex) {
			this.sink.flush();
		} else {
			throw new IllegalStateException();
		}
	}

	public void closeSegment(int index) throws IOException {
		// Example with segments 0, 1 and 2: closing 1 first only marks it closed. Closing 0 then
		// emits 1's buffer, passes over it, emits 2's buffer, and makes 2 current while it is
		// still open.
		if (index <= this.currentIndex) {
			if (index == this.currentIndex) {
				this.sink.flush();
				this.currentIndex++;
				advance();
				while (this.currentIndex < this.segments.size()) {
					ChannelOutputStream currentSegment = (ChannelOutputStream) this.segments.elementAt(this.currentIndex);
					ExposedByteArrayStream buffer = currentSegment.getBuffer();
					buffer.flush();
					this.sink.write(buffer.getBuffer(), 0, buffer.size());
					buffer.close();
					buffer = null;
					currentSegment.setBuffer(null);
					if (currentSegment.isOpen()) {
						// isOpen is consulted only for segments after the current one, so clearing
						// it here does not stop direct writes.
						currentSegment.setOpen(false);
						return;
					}
					advance();
					this.currentIndex++;
				}
			} else {
				throw new IllegalStateException();
			}
		} else {
			ChannelOutputStream segment = (ChannelOutputStream) this.segments.elementAt(index);
			segment.setOpen(false);
		}
	}

	public void close() throws IOException {
		this.sink.close();
	}

	/**
	 * Empty hook, called each time the current segment moves on.
	 */
	public void advance() throws IOException {
	}

} // class SegmentedOutputStream
