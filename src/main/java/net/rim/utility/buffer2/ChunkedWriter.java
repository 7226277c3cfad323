package net.rim.utility.buffer2;

import java.util.concurrent.locks.ReentrantLock;

import net.rim.utility.buffer.ByteSource;

/**
 * Writes a {@link ByteSource} to the destination in chunks of at most the
 * given size, finishing the destination once the source is drained.
 */
class ChunkedWriter extends AbstractSink {

	private ByteSource source;
	private final int chunkSize;

	boolean done;
	private final ReentrantLock runLock;

	/**
	 * Creates a chunked writer with a given source and chunk size.
	 * 
	 * @param source
	 *            The source to write into the destination.
	 * @param chunkSize
	 *            The maximum size for block writes into the destination.
	 */
	public ChunkedWriter(ByteSource source, int chunkSize) {
		this.source = source;
		this.chunkSize = chunkSize;
		runLock = new ReentrantLock();
	}

	// Source interface

	@Override
	public int size() {
		return chunkSize;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	protected void onAttach() {
		getDestination().addListener(new FlagListener(this));
	}

	@Override
	protected void onSuspend() {
	}

	@Override
	protected void onResume() {
		drainSource();
	}

	// Methods

	protected void drainSource() {
		// Writing or finishing may call back into onResume on the same thread. That nested call
		// returns, and the outer loop continues.
		if (runLock.isHeldByCurrentThread())
			return; // handle recursive call
		runLock.lock();
		try {
			run();
		} finally {
			runLock.unlock();
		}
	}

	private void run() {
		// Stops when the destination suspends, when a cancel or error sets done, or once the
		// source is drained.
		while (!isSuspended() && !done && source != null) {
			// For example, chunkSize 1024 with 2500 bytes remaining writes 1024, 1024, then 452.
			int count = Math.min(chunkSize, source.remaining());
			getDestination().getOutput().transferFrom(source, count);
			// Source empty? Signal completion.
			if (source.remaining() == 0) {
				getDestination().finish();
				// Clearing the source ensures finish() is signalled only once. An empty source
				// finishes on the first pass.
				source = null;
			}
		}
	}
}
