/*
 * Write side of a ChannelBuffer: each write takes the pipe's lock, fills the BufferFlusher in
 * pieces that fit, and then calls compact to move written bytes to the read side. remaining counts
 * the pipe's extra capacity as room, and unflushedRemaining does not.
 */
package net.rim.utility.buffer2;

import java.nio.ByteBuffer;
import net.rim.utility.buffer.AbstractByteBuffer;
import net.rim.utility.buffer.ByteSource;

class WriteView extends AbstractByteBuffer {
	
	final ChannelBuffer pipe;
	private final BufferFlusher writeBuffer;
	
	WriteView(ChannelBuffer pipe) {
		this.pipe = pipe;
		this.writeBuffer = new BufferFlusher(pipe);
	}
	
	@Override
	public void transferFrom(ByteSource source, int length) {
		pipe.lock.lock();
		try {
			while(length > 0) {
				writeBuffer.flipIfFull();
				// Each piece is capped at the buffer's room after flipIfFull, so a long write runs
				// in several passes.
				int flushTo = Math.min(length, writeBuffer.remaining());
				writeBuffer.transferFrom(source, flushTo);
				length -= flushTo;
			}
			// Compacting after the write lets the read side take the new bytes while it has room.
			pipe.compact();
		} finally {
			pipe.lock.unlock();
		}
	}
	
	@Override
	public void write(byte[] bytes, int offset, int length) {
		pipe.lock.lock();
		try {
			while(length > 0) {
				writeBuffer.flipIfFull();
				
				int flushTo = Math.min(length, writeBuffer.remaining());
				writeBuffer.write(bytes, offset, flushTo);
				length -= flushTo;
				offset += flushTo;
			}
			pipe.compact();
		} finally {
			pipe.lock.unlock();
		}
	}
	
	@Override
	public void writeByte(byte value) {
		pipe.lock.lock();
		try {
			writeBuffer.flipIfFull();
			writeBuffer.writeByte(value);
			pipe.compact();
		} finally {
			pipe.lock.unlock();
		}
	}
	
	@Override
	public int remaining() {
		pipe.lock.lock();
		try {
			int count;
			// Example with pending > 0: capacity 1000, pending 300 and 200 bytes of buffer room
			// give 200 + 700 = 900; pending above capacity counts as 0 extra.
			if(pipe.pending > 0) {
				int end = Math.max(pipe.capacity - pipe.pending, 0);
				count = writeBuffer.remaining() + end;
				
			} else {
				int buffered = pipe.readView.bufferedCount();
				// With nothing pending, the read side's buffered count is added to the buffer room
				// and the full capacity.
				count = buffered + writeBuffer.remaining() + pipe.capacity;
			}
			return count;
		} finally {
			pipe.lock.unlock();
		}
	}
	
	int unflushedRemaining() {
		pipe.lock.lock();
		try {
			int count;
			if(pipe.pending > 0) {
				// The read side is compacted only when both sides hold data while pending > 0.
				if(pipe.writeView.bufferedBytes() > 0) {
					if(pipe.readView.bufferedCount() > 0) {
						pipe.readView.compact();
					}
				}
			}
			
			if(pipe.pending > 0) {
				count = writeBuffer.remaining();
			} else {
				int buffered = pipe.readView.bufferedCount();
				count = buffered + writeBuffer.remaining();
			}
			return count;
		} finally {
			pipe.lock.unlock();
		}
	}
	
	ByteBuffer getBuffer() {
		return writeBuffer.buf();
	}
	
	boolean hasBuffer() {
		return writeBuffer.hasBuffer();
	}
	
	int bufferedBytes() {
		if(!hasBuffer()) return 0;
		
		ByteBuffer buffer = writeBuffer.buf();
		// Example: capacity 8192 and remaining 8000 give 192; in write mode with the limit at
		// capacity, this is the position.
		return buffer.capacity() - buffer.remaining();
	}
	
}
