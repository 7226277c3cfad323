/*
 * Stage that caps the bytes outstanding against a limit. process hands transferChunk at most
 * min(remaining, maxSize, limit - consumed) bytes. When nothing fits, it pauses and suspends
 * reading on the source. acknowledge lowers the count under the source's lock and resumes reading
 * once the count is at or below the threshold.
 */
package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

public abstract class BoundedReader extends AbstractStage {
	final int limit;
	private final int resumeThreshold;
	
	/**
	 * Bytes counted against limit; acknowledge subtracts from it under the source lock.
	 */
	int consumed;
	boolean paused;
	
	protected BoundedReader(int limit) {
		this(0, limit);
	}

	protected BoundedReader(int resitmeThreshold, int limit) {
		this.limit = limit;
		this.resumeThreshold = resitmeThreshold;
		
		this.consumed = 0;
		this.paused = false;
	}

	@Override
	public final void process() {
		int available = requireSource().getBuffer().remaining();
		// Example: limit 100, consumed 90, 30 bytes available and maxSize 50 give min(30, 50) =
		// 30, which the check below cuts to 10.
		int size = Math.min(available, maxSize());
		
		if(consumed + size > limit) {
			size = limit - consumed;
		}
		
		// A size of zero or less covers both an empty source and a full limit; either one suspends
		// the source.
		if(size > 0) {
			transferChunk(size);
		} else {
			paused = true;
			requireSource().suspendRead();
		}
	}
	
	@Override
	protected void onAttach() {
		requireSource().addListener(new ProgressListener(this));
	}
	
	protected void acknowledge(int acked) {
		Lock lock = requireSource().getLock();
		lock.lock();
		try {
			consumed -= acked;
			
			if(paused) {
				// Reading resumes only if it was paused and the count has dropped to the
				// threshold, which is 0 with the one-argument constructor.
				if(consumed <= resumeThreshold) {
					paused = false;
					requireSource().resumeRead();
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	protected int consumedCount() {
		return consumed;
	}
	
	protected abstract void transferChunk(int chunkSize);
}
