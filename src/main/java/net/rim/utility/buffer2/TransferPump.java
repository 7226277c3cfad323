/*
 * Writer that decodes the bytes written into its own LockedChannel and writes the result to a
 * BufferSink's output. beginTransfer must run after a writer is set: it picks a send or chunked
 * policy from the writer's Capacity and attaches the new buffer. Each pump runs one codec step,
 * completes the context and finishes the sink on DONE, and fails the transfer on an error result.
 * It then suspends or resumes the writer, depending on whether the channel still has room for one
 * writer-sized chunk.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.Codec;
import net.rim.utility.codec.CodecResult;

class TransferPump extends AbstractBufferWriter {
	
	private final Codec transformer;
	
	final BufferSink source;
	final LockedChannel sink;

	boolean finished;
	boolean suspended;
	private boolean lastChunk;
	
	TransferPump(Codec transformer, BufferSink source) {
		super(new TransferFuture(source.getLock()));
		
		this.transformer = transformer;
		this.source = source;
		this.sink = new LockedChannel(getContext().getLock());
		
		sink.getSource().setCallback(new AckForwarder(this));
		sink.getSink().setListener(new CreditForwarder(this));
		
		addListener(new CompletionListener(this));
		// The context is marked ready at construction.
		getContext().onReady();
	}
	
	@Override
	public ByteSinkBuffer getOutput() {
		if(getWriter() == null) {
			// Without a writer the transfer fails, but the channel's write side is still returned.
			fail(new IllegalStateException("Sender is not set"));
		}
		
		return sink.getSource();
	}
	
	@Override
	protected void doFlush() {
		lastChunk = true;
		pump();
	}
	
	@Override
	protected void doFinish() {
		
	}
	
	final void pump() {
		MarkableByteSource sinkSide = sink.getSink();
		ByteSinkBuffer sourceOutput = source.getOutput();
		
		// The codec step is skipped once finished or while the context is inactive; the suspend
		// and resume check below still runs.
		if(!finished && getContext().isActive()) {
			CodecResult result;
			// Once closed, the codec is asked to finish into the sink output instead of decoding
			// more.
			if(isClosed()) {
				result = transformer.finish(sourceOutput);
			} else {
				result = transformer.decode(sinkSide, sourceOutput, lastChunk);
			}
			// The lastChunk value set by doFlush applies to one codec call only.
			lastChunk = false;
			
			// Overflow and underflow change nothing; a later pump tries again.
			if(result == CodecResult.BUFFER_OVERFLOW 
					|| result == CodecResult.BUFFER_UNDERFLOW) {
				// wait for more input or more output space
				
			} else if(result == CodecResult.DONE) {
				// The context is completed before the sink is finished.
				getContext().onComplete();
				source.finish();
				
			} else {
				Throwable error = transformer.getError();
				if(error != null) fail(error);
				else fail(new Exception("Encountered unknown error during transfer"));
			}
		}
		
		// Example: with a writer size of 4096 and 1000 bytes of room, the writer is suspended;
		// once room is 4096 or more, it is resumed. This needs a writer to be set.
		if(sink.getSource().remaining() < getWriter().getType().size()) {
			suspendUpstream();
		} else {
			resumeUpstream();
		}
	}
	
	private void suspendUpstream() {
		// The suspended flag makes these edge-triggered, so the writer gets one suspend or resume
		// call per change.
		if(!suspended) {
			suspended = true;
			getWriter().suspend();
		}
	}
	
	private void resumeUpstream() {
		if(suspended) {
			suspended = false;
			getWriter().resume();
		}
	}
	
	final void beginTransfer() {
		if(getWriter() == null) {
			throw new IllegalStateException("Writer was not initialized");
		}
		
		Capacity capacity = getWriter().getType();
		PolicyFactory factory;
		// A ready capacity selects SEND_FACTORY; anything else selects CHUNKED_FACTORY.
		if(capacity.isReady()) {
			factory = PolicyFactory.SEND_FACTORY;
		} else {
			factory = PolicyFactory.CHUNKED_FACTORY;
		}
		
		try {
			sink.attach(factory.create().createBuffer(capacity));
		} catch(Exception e) {
			fail(e);	
		}
	}
}
