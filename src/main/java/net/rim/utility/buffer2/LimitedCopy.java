/*
 * Stage that copies up to a fixed length from the source buffer to a ByteOutput on each process
 * call; maxSize reports that length.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteOutput;
import net.rim.utility.buffer.MarkableByteSource;

class LimitedCopy extends AbstractStage {
	private final int length;
	private final ByteOutput destination;

	public LimitedCopy(int length, ByteOutput destination) {
		this.length = length;
		this.destination = destination;
	}

	@Override
	public void process() {
		MarkableByteSource input = requireSource().getBuffer();
		int available = input.remaining();
		// Example: length 100 with 40 bytes available copies 40. length is never reduced, so the
		// next call can copy up to 100 again.
		int size = Math.min(length, available);
		input.transferTo(destination, size);
	}

	@Override
	public int maxSize() {
		return length;
	}
}
