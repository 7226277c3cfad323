package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.CountingBuffer;

/**
 * Writes through a counting wrapper around sink. Each count is fed back to the context as both
 * request and credit.
 */
class BufferedSink extends AbstractBufferWriter {

	final CountingBuffer output;
	
	BufferedSink(ByteSinkBuffer sink) {
		this(sink, new TransferFuture());
	}

	BufferedSink(ByteSinkBuffer sink, TransferFuture future) {
		super(future);
		
		// The counting buffer shares the future's lock.
		output = new CountingBuffer(sink, future.getLock());
		output.addCallback(new CountForwarder(this));
        
        setListener(new CloseOnErrorListener(this));
        // Ready from construction. Writes go straight to output, so doFlush has nothing to do, and
        // finishing completes the context.
        getContext().onReady();
	}

	@Override
	public ByteSinkBuffer getOutput() {
		return output;
	}
	
	@Override
	protected void doFlush() {
		
	}
	
	@Override
	protected void doFinish() {
		getContext().onComplete();
	}
}
