/*
 * Writer over a ByteSinkBuffer, wrapped in a SynchronizedSinkBuffer that shares the future's lock.
 * Each sent-byte count goes to the context through CountForwarder, and a CloseOnErrorListener is
 * registered. The context is marked ready at construction and completed by finish. flush does
 * nothing.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.SynchronizedSinkBuffer;

class BufferedSink extends AbstractBufferWriter {

	final SynchronizedSinkBuffer output;
	
	BufferedSink(ByteSinkBuffer sink) {
		this(sink, new TransferFuture());
	}

	BufferedSink(ByteSinkBuffer sink, TransferFuture future) {
		super(future);
		
		output = new SynchronizedSinkBuffer(sink, future.getLock());
		output.setCallback(new CountForwarder(this));
        
        addListener(new CloseOnErrorListener(this));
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
