/*
 * Sink that exposes an OutputStream whose writers block while the destination has suspended this
 * sink. awaitWritable waits on a TimedCondition built on the destination's lock, onResume signals
 * it under that lock, and awaitSpace sets the wait timeout. The condition is created only in
 * onAttach, so awaitSpace, onResume and blocking writes need connect to have run.
 */
package net.rim.utility.buffer2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

class BufferOutput extends AbstractSink {
	
	final Capacity config;
	private final OutputStream stream;
	private TimedCondition condition;
	boolean closed;
	
	public BufferOutput(Capacity config) {
		// Sizes of zero or below are rejected at construction.
		if(config.size() < 1) {
			throw new IllegalArgumentException("Buffer size must be greater then 0 ");
		}
		
		this.config = config;
		this.stream = new LockedOutputStream(this);
	}
	
	@Override
	protected void onAttach() {
		condition = new TimedCondition(getDestination().getLock());
	}
	
	@Override
	protected void onSuspend() {
		
	}
	
	@Override
	protected void onResume() {
		// When config is not ready, awaitWritable never waits, so no signal is needed.
		if(!config.isReady()) {
			return;
		}
		
		Lock lock = getDestination().getLock();
		lock.lock();
		try {
			condition.signal();
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public int size() {
		return config.size();
	}
	
	@Override
	public boolean isReady() {
		return config.isReady();
	}
	
	@Override
	public Capacity getType() {
		return config;
	}
	
	public OutputStream asOutputStream() {
		return stream;
	}
	
	public void awaitSpace(long timeout, TimeUnit unit) {
		Lock lock = getDestination().getLock();
		lock.lock();
		try {
			condition.setTimeout(timeout, unit);
		} finally {
			lock.unlock();
		}
	}
	
	final void awaitWritable() throws IOException {
		if(closed) {
			throw new IOException("Stream is closed");
		}
		// Writers block only while config reports ready.
		if(!config.isReady()) {
			return;
		}
		
		// Both conditions are checked again after each return from awaitTimeout, so a resume or a
		// change in readiness ends the wait.
		while(config.isReady() && isSuspended()) {
			try {
				condition.awaitTimeout();
			} catch (InterruptedException e) {
				// An interrupt is turned into an IOException that carries the original exception
				// as its cause.
				throw new IOException("Failed to write to buffer", e);
			}
		}
	}
}
