package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.SynchronizedSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Implements a binary transfer data path between a {@link SuspendableSource
 * writer} and a {@link Stage reader}, buffered through a channel whose
 * fill level suspends and resumes the writer.
 */
public final class DataTransfer implements Connection2, Source2, BufferSink {

	private final TransferFuture context;

	private SuspendableSource writer;
	private boolean writerSuspended;

	private Stage reader;
	private SizeProvider readerPolicy;

	private volatile boolean readSuspended;
	private boolean progressed;
	private boolean pumping;

	private volatile boolean finished;
	private boolean flushRequested;

	private ChannelPolicy bufferPolicy;
	final LockedChannel dataBuffer;

	/**
	 * Creates new buffered IO producer.
	 */
	static DataTransfer newTransfer() {
		return new DataTransfer(new TransferFuture());
	}

	/**
	 * Creates new buffered IO producer with a given context.
	 */
	static DataTransfer forContext(TransferFuture context) {
		return new DataTransfer(context);
	}

	/**
	 * Creates a transfer with a new context.
	 */
	public DataTransfer() {
		this(new TransferFuture());
	}

	public DataTransfer(Lock lock) {
		this(new TransferFuture(lock));
	}

	/**
	 * Creates new buffered IO producer.
	 */
	DataTransfer(TransferFuture context) {
		this.context = context;
		// The channel shares the context lock, so channel state and transfer state are guarded by
		// one lock.
		dataBuffer = new LockedChannel(this.context.getLock());

		bufferPolicy = PolicyFactory.DEFAULT_FACTORY.create();
		// Reading starts suspended, and nothing reaches the reader until resumeRead().
		readSuspended = true;

		dataBuffer.getSink().setListener(new LevelListener(this));
		writerSuspended = false;

		dataBuffer.getSource().setCallback(new CountListener(this));
		this.context.addListener(new CloseOnDone(this));
	}

	// Connection2

	@Override
	public Lock getLock() {
		return context.getLock();
	}

	/**
	 * Configures the {@link SuspendableSource writer}; it may be set only once.
	 */
	@Override
	public void setWriter(SuspendableSource writer) {
		if (writer == null)
			throw new NullPointerException("Writer cannot be null");

		Lock plock = context.getLock();
		plock.lock();
		try {
			if (this.writer != null)
				throw new IllegalStateException("Writer already initialized");
			this.writer = writer;
			BufferChannel buffer;
			// If a reader is already attached, its size policy also shapes the channel.
			if (reader != null)
				buffer = bufferPolicy.createBuffer(writer.getType(), readerPolicy);
			else
				buffer = bufferPolicy.createBuffer(writer.getType());
			dataBuffer.attach(buffer);
			writer.connect(this);
			context.onSuspend();
		} catch (Exception e) {
			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
				SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to initialize DataBuffer for xfer");
				SharedLogger.logStackTraceOfThrowable(e);
			}
			// An empty view is attached so that the channel counts as initialized and readers see
			// no data.
			this.dataBuffer.attach(Buffers.emptyView());
			fail(e);
		} finally {
			plock.unlock();
		}
	}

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
			// Passing false keeps any policy already given through setPolicy.
			readSuspended = true;
			applyReaderPolicy(reader.asSizeProvider(), false);
			reader.attach(this);
			context.onReady();
		} finally {
			plock.unlock();
		}
	}

	private final void applyReaderPolicy(SizeProvider policy, boolean sizeSet) {
		if (policy == null)
			throw new NullPointerException("Reader policy cannot be null");

		Lock plock = context.getLock();
		plock.lock();
		try {
			// The first policy wins unless one is set explicitly, and it only takes effect while
			// the transfer is active. The channel priority follows the reader's available size.
			if ((readerPolicy == null || sizeSet) && context.isActive()) {
				readerPolicy = policy;
				dataBuffer.setPriority(readerPolicy.availableSize());
			}
			// A new reader policy may free room, so a writer suspended on a full channel is
			// resumed here.
			if (writerSuspended && hasRoomForMore() && writer != null && !finished) {
				writerSuspended = false;
				writer.resume();
			}
		} finally {
			plock.unlock();
		}
	}

	/**
	 * The reader may call back into flush or resumeRead, which drive again. The flag makes those
	 * nested calls return, and this outer loop picks up the work.
	 */
	private final void pumpTransfer() {
		if (pumping)
			return;
		pumping = true;

		boolean firstRun = true;

		try {
			while (context.isActive() && reader != null && !readSuspended && writer != null) {
				MarkableByteSource source = getBuffer();
				// The reader runs only with a full batch, unless a flush was requested or input is
				// finished. For example, with maxSize 4096 and 100 bytes buffered, it waits.
				boolean required = source.remaining() < readerPolicy.maxSize();
				if (!flushRequested && !finished && required)
					return;
				// Every pass after the first must see onBytesReceived. If the reader neither
				// consumed nor suspended, the transfer fails.
				if (!firstRun && !progressed)
					fail(new IllegalStateException(
							"Recursive loop detected: reciever did not consume or suspend the transfer source"));
				firstRun = false;
				progressed = false;
				// A partial batch goes to reader.flush(), and the request stays pending while
				// bytes remain.
				if (flushRequested && required) {
					reader.flush();
					flushRequested = source.remaining() > 0;
				} else
					reader.process();
				// The transfer completes once input is finished and the channel is drained.
				if (finished && source.remaining() == 0) {
					context.onComplete();
					flushRequested = false;
				}
			}
		} finally {
			pumping = false;
		}
	}

	private final void drive() {
		pumpTransfer();
	}

	/**
	 * The reader is driven first, so the fullness check sees what it consumed before the writer is
	 * suspended.
	 */
	final void onBytesSent(int count) {
		context.onRequest(count);
		drive();
		if (!writerSuspended && !finished && isFull()) {
			writerSuspended = true;
			writer.suspend();
		}
	}

	final void onBytesReceived(int count) {
		context.onCredit(count);
		progressed = true;
		if (finished && dataBuffer.getSink().remaining() == 0) {
			context.onComplete();
		}
		if (writerSuspended && hasRoomForMore()) {
			writerSuspended = false;
			writer.resume();
		}
	}

	/**
	 * With no writer there is never room, so isFull() is true.
	 */
	private final boolean hasRoomForMore() {
		if (writer == null)
			return false;
		int state = dataBuffer.getState();
		// Room means the channel state holds at least one unit of the writer's type size.
		return state >= writer.getType().size();

	}

	private final boolean isFull() {
		return !hasRoomForMore();
	}

	// Source2 interface

	@Override
	public void setPolicy(SizeProvider policy) {
		applyReaderPolicy(policy, true);
	}

	@Override
	public ByteSinkBuffer getOutput() {
		Lock plock = context.getLock();
		plock.lock();
		try {
			SynchronizedSinkBuffer output = dataBuffer.getSource();
			// Throws until a writer has been set and the channel created.
			if (output == null)
				throw new IllegalStateException("Sender not initialized");
			return output;
		} finally {
			plock.unlock();
		}
	}

	/**
	 * Causes buffered data which has not yet been sent to the reader to be
	 * {@link Stage#flush() flushed} to the reader. Has no effect if the
	 * transfer is no longer active.
	 */
	@Override
	public void flush() {
		Lock plock = context.getLock();
		plock.lock();
		try {
			if (!context.isActive())
				return;
			flushRequested = true;
			drive();
		} finally {
			plock.unlock();
		}
	}

	/**
	 * Signals to the reader that the total data in the transfer has been written.
	 */
	@Override
	public void finish() {
		Lock plock = context.getLock();
		plock.lock();
		try {
			// The finished flag is set even if the transfer is no longer active.
			finished = true;
			dataBuffer.getSource().close();
			// The flush request makes the final partial batch reach reader.flush() rather than
			// waiting for a full batch.
			flushRequested = true;
			drive();
		} finally {
			plock.unlock();
		}
	}

	// Stage / Source2 interface

	@Override
	public void suspendRead() {
		// Takes no lock. The volatile write is seen by the pump loop on its next check.
		readSuspended = true;
	}

	@Override
	public void resumeRead() {
		Lock plock = context.getLock();
		plock.lock();
		try {
			if (reader == null)
				throw new IllegalStateException("Reader not initialized");
			// Does nothing when the transfer is inactive or reading already runs.
			if (!context.isActive() || !readSuspended)
				return;
			readSuspended = false;
			drive();
		} finally {
			plock.unlock();
		}
	}

	@Override
	public MarkableByteSource getBuffer() {
		return dataBuffer.getSink();
	}

	@Override
	public boolean isEndOfInput() {
		// A finish without a writer does not count as end of input.
		return writer != null && finished;
	}

	// TransferFuture interface

	/**
	 * Registers a transfer listener for events. See {@link TransferListener}.
	 */
	@Override
	public void addListener(TransferListener listener) {
		context.addListener(listener);
	}

	/**
	 * Cancels the transfer.
	 */
	@Override
	public void cancel() {
		context.cancel();
	}

	/**
	 * Fails the transfer with a given exception.
	 */
	@Override
	public void fail(Throwable t) {
		context.fail(t);
	}

	// Builders

	@Override
	public void setPolicy(PolicyFactory factory) {
		setBufferPolicy(factory.create());
	}

	// self Accessors

	@Override
	public Source2 getSource() {
		return this;
	}

	@Override
	public BufferSink getSink() {
		return this;
	}

	// Other Accessors

	/**
	 * Sets the policy used for {@link #dataBuffer}. It must be set before the
	 * data buffer is initialized.
	 */
	public void setBufferPolicy(ChannelPolicy bufferPolicy) {
		// The channel is created in setWriter, so this call must come before it.
		if (dataBuffer.isInitialized())
			throw new IllegalStateException("Data buffer already initialized");
		this.bufferPolicy = bufferPolicy;
	}
}
