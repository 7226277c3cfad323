/*
 * Exposes an OutputStream, a ChunkedOutputStream over this sink, whose writes can block while the
 * destination is suspended. The TimedCondition is built in onAttach from the destination's lock,
 * so awaitSpace, onResume and waitWhileSuspended need onAttach to have run first. onResume signals
 * that condition under the same lock, which wakes a writer parked in waitWhileSuspended.
 * awaitSpace sets how long each of those waits lasts.
 */
package net.rim.utility.buffer2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class BlockingStreamWriter extends AbstractSink {

	private static final int DEFAULT_BUFFER_SIZE = 4096;

	final int bufferSize;
	private final OutputStream stream;

	private TimedCondition condition;
	boolean closed;
	private final boolean blocking;

	static byte[] CRLF = "\r\n".getBytes();
	static byte[] LAST_CHUNK = "0\r\n\r\n".getBytes();

	public BlockingStreamWriter() {
		this(DEFAULT_BUFFER_SIZE, true);
	}

	public BlockingStreamWriter(int bufferSize, boolean blocking) {
		if (bufferSize < 1)
			throw new IllegalArgumentException("Buffer size must be greater then 0 ");
		this.bufferSize = bufferSize;
		stream = new ChunkedOutputStream(this);
		this.blocking = blocking;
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
		// In non-blocking mode no writer ever waits on the condition, so there is nothing to wake.
		if (!blocking)
			return;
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
		return bufferSize;
	}

	@Override
	public boolean isReady() {
		return blocking;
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

	final void waitWhileSuspended() throws IOException {
		if (closed) {
			throw new IOException("Stream is closed");
		}
		if (!blocking)
			return;
		// The suspended flag is checked again after each wait, so the loop exits only once the
		// sink is no longer suspended. An interrupt becomes an IOException.
		while (blocking && isSuspended()) {
			try {
				condition.awaitTimeout();
			} catch (InterruptedException e) {
				throw new IOException("Failed to write to buffer", e);
			}
		}
	}

}
