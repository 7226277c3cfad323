/*
 * InputStream over a BlockingInputBuffer's source: each read holds the owner's lock, waits through
 * awaitData, and then reads from the source buffer. -1 is returned only when the source reports
 * end of input and no bytes are left to return.
 */
package net.rim.utility.buffer2;

import java.io.IOException;
import java.io.InputStream;
import net.rim.utility.buffer.MarkableByteSource;

final class StageInputStream extends InputStream {
	
	final BlockingInputBuffer owner;
	
	StageInputStream(BlockingInputBuffer owner) {
		this.owner = owner;
	}
	
	@Override
	public int read() throws IOException {
		owner.lock.lock();
		try {
			owner.awaitData();
			MarkableByteSource input = owner.requireSource().getBuffer();
			int next;
			// A byte is read while input has not ended or bytes still remain.
			if(!owner.requireSource().isEndOfInput() || input.remaining() > 0) {
				next = input.readUnsignedByte();
			} else {
				next = -1;
			}
			return next;
		} finally {
			owner.lock.unlock();
		}
	}
	
	@Override
	public int read(byte[] bytes, int offset, int length) throws IOException {
		int read = 0;
		owner.lock.lock();
		try {
			MarkableByteSource input = owner.requireSource().getBuffer();
			// Waits and reads until length bytes are copied, unless end of input comes first.
			// Example: length 10 with 4 bytes and then end of input returns 4; end of input with
			// nothing copied returns -1. A length of 0 returns 0 without waiting.
			while(length > 0) {
				owner.awaitData();
				int flush = Math.min(length, input.remaining());
				input.readInto(bytes, offset, flush);
				
				if(owner.requireSource().isEndOfInput()) {
					read += flush;
					return read == 0 ? -1 : read;
				}
				length -= flush;
				offset += flush;
				read += flush;
			}
		} finally {
			owner.lock.unlock();
		}
		return read;
	}
	
	@Override
	public int available() {
		int avail = 0;
		owner.lock.lock();
		try {
			// Reports the buffer's remaining count without waiting for data.
			avail = owner.requireSource().getBuffer().remaining();
		} finally {
			owner.lock.unlock();
		}
		return avail;
	}
}
