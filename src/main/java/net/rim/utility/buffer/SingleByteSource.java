/*
 * Supplies exactly one byte, then reports itself empty: remaining() drops from 1 to 0 once the
 * byte is read, copied out or skipped, and any later read or nonzero skip throws
 * BufferUnderflowException.
 */
package net.rim.utility.buffer;

import java.nio.BufferUnderflowException;

final class SingleByteSource implements ByteSource {
	private boolean eof;

	final byte value;

	SingleByteSource(byte value) {
		this.value = value;
	}

	@Override
	public int remaining() {
		return eof ? 0 : 1;
	}

	@Override
	public void readInto(byte[] out, int offset, int count) {
		// Before the byte is taken, a count of 0 copies nothing and keeps it available; afterwards
		// even a zero count throws.
		if (eof || count > 1) {
			throw new BufferUnderflowException();
		}
		if (count == 1) {
			out[offset] = value;
			eof = true;
		}
	}

	@Override
	public byte readByte() {
		if (eof)
			throw new BufferUnderflowException();
		eof = true;
		return value;
	}

	@Override
	public void skip(int length) {
		if (length == 1 && !eof)
			eof = true;
		else if (length != 0) {
			if (length < 0)
				throw new IllegalArgumentException("Skip length cannot be negative");
			throw new BufferUnderflowException();
		}
	}
}
