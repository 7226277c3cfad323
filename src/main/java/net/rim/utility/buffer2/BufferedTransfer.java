/*
 * Stages data through an inner Source2 built over a SourceQueue that shares this context's lock.
 * Sources passed to attachSource are queued into it, and this transfer's buffer and end-of-input
 * state are read straight from that inner source. Suspend and resume are passed to the inner
 * source instead of pumping here, and listeners carry credit, error and completion from it back to
 * this context.
 */
package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

import net.rim.utility.buffer.MarkableByteSource;

class BufferedTransfer extends AbstractTransfer implements SourceSink {

	final Source2 buffer;
	final SourceQueue bufferStage;
	final int bufferSize;
	volatile boolean closed;

	BufferedTransfer(int bufferSize) {
		this(bufferSize, new TransferFuture());
	}

	BufferedTransfer(int bufferSize, TransferFuture context) {
		super(context);
		this.bufferSize = bufferSize;
		bufferStage = new SourceQueue(this);
		buffer = (Source2) TransferFactory.newSourceBuilder(bufferStage).withLock(getContext().getLock())
				.withPolicy(PolicyFactory.SEND_FACTORY).build();
		buffer.addListener(new OwnerListenerAdapter(this));
		getContext().addListener(new ReceiverListenerAdapter(this));
		getContext().addListener(new ErrorForwarder(this));
		getContext().onSuspend();
	}

	// ReceiverQueue

	@Override
	public void attachSource(Source2 handle) {
		bufferStage.enqueue(handle, true);
	}

	@Override
	public void finish() {
		// Checked first without the lock and again under it, so concurrent callers queue the
		// closing deferred source only once; the enqueue runs after unlocking.
		if (closed)
			return;
		Lock plock = getContext().getLock();
		plock.lock();
		try {
			if (closed)
				return;
			closed = true;
		} finally {
			plock.unlock();
		}
		bufferStage.enqueue(TransferFactory.createDeferredSource(), false);
	}

	// Accessors

	@Override
	public MarkableByteSource getBuffer() {
		return buffer.getBuffer();
	}

	@Override
	public boolean isEndOfInput() {
		return buffer.isEndOfInput();
	}

	@Override
	protected void onResume() {
		buffer.resumeRead();
	}

	@Override
	protected void onSuspend() {
		buffer.suspendRead();
	}

}
