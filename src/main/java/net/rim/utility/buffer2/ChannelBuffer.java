/*
 * Two-sided byte channel: writers fill it through writeView and readers drain it through readView,
 * both guarded by one ReentrantLock. compact and transferBuffer move bytes from the write-side
 * ByteBuffer into the read-side one. pending and capacity decide how much room the views report.
 * Subclasses supply the fill, drain and close hooks, and close runs onClose under the lock.
 */
package net.rim.utility.buffer2;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

public abstract class ChannelBuffer implements BufferChannel {
	
	/**
	 * Size of the temporary array, used only when neither buffer exposes a backing array.
	 */
	private static final int CHUNK_SIZE = 8*1024;
	
	int headroom;
	final int tailroom;
	int pending;
	int capacity;
	
    final LockedByteSource readView = new LockedByteSource(this);
    final WriteView writeView = new WriteView(this);
    final Lock lock;
    
    public ChannelBuffer(int buffer, int capacity) {
    	this(buffer, buffer, capacity);
    }

    public ChannelBuffer(int headroom, int tailroom, int capacity) {
    	this.headroom = headroom;
    	this.tailroom = tailroom;
    	
    	setCapacity(capacity);
    	lock = new ReentrantLock();
    }
    
	@Override
	public MarkableByteSource getSink() {
		return readView;
	}
	
	@Override
	public ByteSinkBuffer getSource() {
		return writeView;
	}
	
	@Override
	public void setPriority(int priority) {
		// setPriority is passed straight to readView.ensureCapacity.
		readView.ensureCapacity(priority);
	}
	
	@Override
	public int getState() {
		// getState reports the write room without the extra capacity, via unflushedRemaining.
		return writeView.unflushedRemaining();
	}
	
	@Override
	public void close() {
		lock.lock();
		try {
			onClose();
		} finally {
			lock.unlock();
		}
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	protected abstract boolean onFill(ByteBuffer buffer);
	protected abstract boolean onDrain(ByteBuffer buffer);
	protected abstract void onClose();
	
	final void setCapacity(int capacity) {
		if(capacity > 0) {
			// The clamp keeps headroom + tailroom + capacity within Integer.MAX_VALUE; for
			// example, headroom and tailroom of 1024 cap capacity at Integer.MAX_VALUE - 2048. If
			// headroom + tailroom themselves overflow, the max with 0 keeps the bound
			// non-negative, and input of zero or below gives 0.
			this.capacity = Math.min(capacity, Math.max(Integer.MAX_VALUE - headroom - tailroom, 0));
		} else {
			this.capacity = 0;
		}
	}
	
	void compact() {
		// Nothing moves while pending > 0, or while either side has no buffer yet.
		if(pending > 0) return;
		
		if(!readView.hasBuffer() || !writeView.hasBuffer()) return;
		
		ByteBuffer drain = readView.getBuffer();
		ByteBuffer fill = writeView.getBuffer();
		// Bytes move only when the write buffer holds data and the read buffer has spare room past
		// its limit.
		if(fill.position() > 0 && drain.limit() < drain.capacity()) {
			transferBuffer(fill, drain);
		}
	}
	
	/**
	 * src is expected in write mode and dst in read mode, and both end that way. src is flipped to
	 * read and dst compacted to write, and after the copy dst is flipped back and src compacted.
	 */
	final void transferBuffer(ByteBuffer src, ByteBuffer dst) {
		src.flip();
		dst.compact();
		
		// If everything fits it is all copied; otherwise exactly dst.remaining() bytes are copied
		// through whichever side exposes an array.
		if(dst.remaining() >= src.remaining()) {
			dst.put(src);
		} else if(src.hasArray()) {
			byte[] array = src.array();
			int offset = src.arrayOffset() + src.position();
			int length = dst.remaining();
			dst.put(array, offset, length);
			
			// A bulk put from src's array does not advance src, so its position is moved by hand.
			src.position(src.position() + length);
			
		} else if(dst.hasArray()) {
			byte[] array = dst.array();
			int offset = dst.arrayOffset() + dst.position();
			int length = dst.remaining();
			src.get(array, offset, length);
			
			// A bulk get into dst's array does not advance dst, so its position is moved by hand.
			dst.position(dst.position() + length);
			
		} else {
			// Reached only when src holds more than dst can take. Example: 20000 bytes free in dst
			// gives a chunk of 8192, two chunk copies (20000 to 11808 to 3616), then 3616
			// single-byte copies.
			int chunkSize = Math.min(dst.remaining(), CHUNK_SIZE);
			byte[] chunk = new byte[chunkSize];
			while(dst.remaining() >= chunkSize) {
				src.get(chunk);
				dst.put(chunk);
			}
			while(dst.remaining() > 0) {
				dst.put(src.get());
			}
		}
		dst.flip();
		src.compact();
	}
}
