/*
 * Base for a transfer that feeds its buffer to one reader Stage, with every state change made
 * under the TransferFuture's lock. setSink attaches the reader once and signals onReady, and
 * resumeRead clears the suspend flag and by default runs pump(). pump() then repeatedly calls the
 * reader's process() or flush() until it runs short of data or input ends. Subclasses supply
 * getBuffer() and isEndOfInput() and may override the onSuspend, onResume and onReaderPolicySet
 * hooks.
 */
package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

import net.rim.utility.buffer.MarkableByteSource;

/**
 * The base implementation of pump based data transfer.
 * 
 */
public abstract class AbstractTransfer implements Source2 {

	private final TransferFuture context;

	private Stage reader;
	private SizeProvider readerPolicy;

	/**
	 * pump clears this before each call into the reader; if nothing sets it again before the next
	 * pass, the transfer is failed.
	 */
	volatile boolean progressed;
	private volatile boolean readSuspended;
	private volatile boolean flushRequested;
	/**
	 * Blocks re-entry, so a reader that calls flushPending or resumeRead from inside process()
	 * returns at once; a flag it set is still seen by the running loop.
	 */
	private boolean pumping;

	protected AbstractTransfer(TransferFuture context) {
		this.context = context;
		// Starts suspended, so nothing is pumped until a reader is attached and resumeRead is
		// called.
		readSuspended = true;
		this.context.addListener(new ReadyFlagListener(this));
	}

	// Interface

	@Override
	public void setSink(Stage reader) {
		if (reader == null)
			throw new NullPointerException("Reader cannot be null");

		Lock plock = context.getLock();
		plock.lock();
		try {
			if (this.reader != null)
				throw new IllegalStateException("Reader already initialized");
			this.reader = reader;
			readSuspended = true;
			applyReaderPolicy(reader.asSizeProvider(), false);
			reader.attach(this);
			context.onReady();
		} finally {
			plock.unlock();
		}
	}

	@Override
	public void setPolicy(SizeProvider policy) {
		applyReaderPolicy(policy, true);
	}

	@Override
	public void suspendRead() {
		readSuspended = true;
		onSuspend();
	}

	/**
	 * Resumes reading; has no effect unless the transfer is active and reading
	 * is suspended.
	 */
	@Override
	public void resumeRead() {
		Lock plock = context.getLock();
		plock.lock();
		try {
			if (reader == null)
				throw new IllegalStateException("Reader not initialized");
			if (!context.isActive() || !readSuspended)
				return;
			readSuspended = false;
			onResume();
		} finally {
			plock.unlock();
		}
	}

	@Override
	public void addListener(TransferListener handler) {
		context.addListener(handler);
	}

	@Override
	public void cancel() {
		context.cancel();
	}

	@Override
	public void fail(Throwable t) {
		context.fail(t);
	}

	@Override
	public Lock getLock() {
		return context.getLock();
	}

	// Protected

	protected void applyReaderPolicy(SizeProvider policy, boolean sizeSet) {
		if (policy == null)
			throw new NullPointerException("Reader policy cannot be null");

		Lock plock = context.getLock();
		plock.lock();
		try {
			// An explicit setPolicy (sizeSet true) always replaces the policy; the reader's own
			// provider from setSink only fills an empty slot.
			if (readerPolicy == null || sizeSet) {
				readerPolicy = policy;
				onReaderPolicySet();
			}
		} finally {
			plock.unlock();
		}
	}

	protected TransferFuture getContext() {
		return context;
	}

	protected Stage getReader() {
		return reader;
	}

	protected SizeProvider getReaderPolicy() {
		return readerPolicy;
	}

	protected boolean isReadSuspended() {
		return readSuspended;
	}

	protected void onSuspend() {
	}

	protected void onResume() {
		pump();
	}

	protected void onReaderPolicySet() {
	}

	protected void flushPending() {
		flushRequested = true;
		pump();
	}

	protected void pump() {
		Lock plock = getContext().getLock();
		plock.lock();
		try {
			if (pumping)
				return;

			pumping = true;

			try {
				boolean firstRun = true;
				MarkableByteSource source;
				do {
					if (readSuspended || !getContext().isActive())
						return;
					source = getBuffer();
					// True while the buffer holds less than the reader takes per process() call,
					// e.g. 100 bytes buffered against a maxSize of 512.
					boolean required = source.remaining() < readerPolicy.maxSize();
					if (!flushRequested && !isEndOfInput() && required)
						return;
					// A pass after the first in which the reader recorded no progress is reported
					// as a failure.
					if (!firstRun && !progressed)
						fail(new IllegalStateException(
								"Recursive loop detected: reciever did not consume or suspend the transfer source"));

					firstRun = false;
					progressed = false;

					// A short buffer at end of input or on request goes to reader.flush();
					// flushRequested stays set while bytes remain, so the next pass flushes again.
					if (required && (flushRequested || isEndOfInput())) {
						reader.flush();
						flushRequested = source.remaining() > 0;
					} else
						reader.process();
				} while (!isEndOfInput() || source.remaining() != 0);
				getContext().onComplete();
				flushRequested = false;
			} finally {
				pumping = false;
			}
		} finally {
			plock.unlock();
		}
	}
}
