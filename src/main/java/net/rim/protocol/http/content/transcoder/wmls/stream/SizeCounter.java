/*
 * Counts the bytes the DataWriter encodings would produce without writing them, by advancing
 * _offset by the size of each value. Because the offset and endSegment's 4-byte check behave as in
 * a real write, a first pass can measure section sizes and segment totals before the actual
 * output. accumulatedSize collects finished segments, and getTotalSize adds the open one.
 */
package net.rim.protocol.http.content.transcoder.wmls.stream;

/**
 * A <code>DataWriter</code> that only counts the bytes that would be written,
 * without writing them anywhere
 *
 */
public final class SizeCounter extends DataWriter {
	private int accumulatedSize;

	@Override
	public boolean isCounting() {
		return true;
	}

	public int getTotalSize() {
		// The total is every segment closed by endSegment plus the bytes of the current, unclosed
		// segment.
		return accumulatedSize + _offset;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Updated DataWriter Methods

	@Override
	public void endSegment(String s) {
		// The size is added before the superclass check and reset to zero; in the other order the
		// segment's bytes would be lost.
		accumulatedSize += _offset;

		super.endSegment(s);
	}

	@Override
	public void close() {
		// Nothing
	}

	@Override
	public void write(byte v[]) {
		_offset += v.length;
	}

	public void write(int b) {
		_offset++;
	}

	public void writeBoolean(boolean v) {
		_offset++;
	}

	@Override
	public void writeByte(int v) {
		_offset++;
	}

	@Override
	public void writeChar(int c) {
		_offset += 2;
	}

	@Override
	public void writeInt(int v) {
		_offset += 4;
	}

	@Override
	public void writeLong(long v) {
		_offset += 8;
	}

	@Override
	public void writeVarInt(int v) {
		// The counts match the encodings DataWriter produces: five bytes if bits 28 to 31 are
		// used, then four, three and two for bits 21, 14 and 7 upward. For example, 300 uses bit 8
		// and counts 2.
		if ((v & 0xF0000000) != 0) {
			_offset += 5;
		} else {
			if ((v & 0xFE00000) != 0) {
				_offset += 4;
			} else {
				if ((v & 0x1FC000) != 0) {
					_offset += 3;
				} else {
					if ((v & 0x3F80) != 0) {
						_offset += 2;
					} else {
						_offset += 1;
					}
				}
			}
		}
	}

	@Override
	public void writeVarShort(int v) {
		v &= 0xFFFF;

		// After the 16-bit mask, any bit in 14 or 15 needs three bytes: 0x4000 counts 3 and 0x3FFF
		// counts 2.
		if ((v & 0xC000) != 0) {
			_offset += 3;
		} else {
			if ((v & 0x3F80) != 0) {
				_offset += 2;
			} else {
				_offset += 1;
			}
		}
	}

	@Override
	public void writeShort(int v) {
		_offset += 2;
	}
}
