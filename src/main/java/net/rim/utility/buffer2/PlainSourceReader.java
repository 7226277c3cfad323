/*
 * Reader that decodes bytes from a Source2 through a Codec into a plain channel, which readers see
 * through getBuffer. The channel is built lazily on first use and sized from the inner reader
 * stage, so that stage must be set first. pump2 drives the codec until its output is full, its
 * input runs dry, the codec reports done, or an error fails the transfer. lastChunk marks the next
 * decode call as final, for a flush.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.Codec;
import net.rim.utility.codec.CodecResult;

class PlainSourceReader extends AbstractTransfer {
	
	final Source2 source;
	
	private final Codec transformer;
	private LockedChannel plainBuffer;
	
	boolean lastChunk;
	private boolean done;
	
	PlainSourceReader(Source2 source, Codec transformer) {
		super(new TransferFuture(source.getLock()));
		
		this.source = source;
		this.transformer = transformer;
		addListener(new ReadCallbacks(this));
		source.addListener(new ForwardingListener(this));
	}
	
	@Override
	public MarkableByteSource getBuffer() {
		return plainReadView();
	}
	
	@Override
	public boolean isEndOfInput() {
		return done;
	}
	
	final Stage innerReader() {
		return getReader();
	}
	
	private final MarkableByteSource plainReadView() {
		return getPlainBuffer().getSink();
	}
	
	final ByteSinkBuffer plainWriteView() {
		return getPlainBuffer().getSource();
	}
	
	private final BufferChannel getPlainBuffer() {
		// The inner reader is null until one is set, and this throws until then; after that, one
		// channel is built and kept.
		if(plainBuffer == null) {
			Stage stage = innerReader();
			if(stage == null) throw new IllegalStateException("Plain source reader is not initalized");
			
			int size = stage.asSizeProvider().availableSize();
			// The pipe is wrapped in a LockedChannel on the context's lock, and the listener and
			// callback are attached to its two views.
			plainBuffer = new LockedChannel(new DualBufferPipe(size, 0), getContext().getLock());
			plainBuffer.getSink().setListener(new SizeListener(this));
			plainBuffer.getSource().setCallback(new CountListener2(this));
		}
		return plainBuffer;
	}
	
	final void pump2() {
		ByteSinkBuffer plainSink = plainWriteView();
		// With no room in the plain output there is nothing to decode into.
		if(plainSink.remaining() == 0) return;
		
		while(true) {
			CodecResult result;
			MarkableByteSource input = source.getBuffer();
			if(input.remaining() > 0) {
				result = transformer.decode(input, plainSink, lastChunk);
				// Cleared after one decode, so only the first decode after a flush is told it is
				// the last chunk.
				lastChunk = false;
			} else {
				// With no input, the codec is finished only at end of input; otherwise the loop
				// stops and waits for more data.
				if(source.isEndOfInput()) {
					result = transformer.finish(plainSink);
				} else {
					break;
				}
			}
			
			// The output is full, so reading from the source is suspended until a drain makes
			// room.
			if(result == CodecResult.BUFFER_OVERFLOW) {
				source.suspendRead();
				break;
				
			} else if(result == CodecResult.BUFFER_UNDERFLOW) {
				// Underflow loops: if the source still has bytes, decoding runs again; if not, the
				// empty-input branch decides.
				continue;
				
			} else if(result == CodecResult.DONE) {
				// done makes isEndOfInput return true.
				done = true;
				break;
				
			} else {
				// Any other result fails the transfer with the codec's error, or with a generic
				// exception if the codec has none.
				Throwable error = transformer.getError();
				if(error != null) fail(error);
				else fail(new Exception("Encountered unknown error during transfer"));
				break;
			}
		}
	}
}
