/*
 * A channel buffer that lazily creates one ChunkBuffer for fills and another for drains. On close
 * it drops both, together with the pending2 queue.
 */
package net.rim.utility.buffer2;

import java.nio.ByteBuffer;
import java.util.Queue;

public class DualBufferPipe extends ChannelBuffer {

	ChunkBuffer readBuffer;
	ChunkBuffer writeBuffer;

	Queue<byte[]> pending2;
	
	/**
	 * Only the constructors set this. The two-argument form passes capacity for it.
	 */
	final int queueLimit;
	
	public DualBufferPipe(int capacity, int tailroom) {
		// The same capacity serves as minimum, maximum and queue limit.
		this(capacity, capacity, tailroom, capacity);
	}

	public DualBufferPipe(int minCapacity, int maxCapacity, int tailroom, int queueLimit) {
		super(minCapacity, maxCapacity, tailroom);	
		this.queueLimit = queueLimit;
	}

	@Override
	protected boolean onFill(ByteBuffer buffer) {
		if (readBuffer == null)
			readBuffer = new ChunkBuffer(this);
		return readBuffer.readInto(buffer);
	}

	@Override
	protected boolean onDrain(ByteBuffer buffer) {
		if (writeBuffer == null)
			writeBuffer = new ChunkBuffer(this);
		return writeBuffer.writeFrom(buffer);
	}

	@Override
	protected void onClose() {
		// Each null check lets onClose run safely when a buffer was never created or was already
		// cleared by an earlier close.
		if (readBuffer != null){
			readBuffer.clear();
			readBuffer = null;
		}
		if (writeBuffer != null) {
			writeBuffer.clear();
			writeBuffer = null;
		}
		if(pending2 != null){
		  pending2.clear();
		  pending2 = null;
		}
	}
}
