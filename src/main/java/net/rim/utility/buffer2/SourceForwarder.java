/*
 * Copies bytes from the attached source's buffer into the pipe's destination output, at most
 * bufferSize per process() call. It finishes the destination once the source reports end of input
 * and its buffer is drained.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

final class SourceForwarder extends AbstractStage {
	
	final PipePair pipe;
	
	SourceForwarder(PipePair pipe) {
		this.pipe = pipe;
	}

	@Override
	public void process() {
		Source2 source = requireSource();
		MarkableByteSource input = requireSource().getBuffer();
		BufferSink sink = pipe.source.getDestination();
		ByteSinkBuffer target = sink.getOutput();
		int remaining = input.remaining();
		if (remaining > 0) {
			// E.g. with 3000 bytes waiting and a bufferSize of 1024, this call moves 1024.
			target.transferFrom(input, Math.min(remaining, pipe.bufferSize));
		}
		if (source.isEndOfInput() && input.remaining() == 0)
			sink.finish();
	}

	@Override
	public int maxSize() {
		return pipe.bufferSize;
	}
}
