/*
 * Builds a ByteStreamPipe that reads from the given byte source, passing the builder's buffer
 * value to the constructor when it is not null.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.MarkableByteSource;

final class ReceiverSourceBuilder extends SourceBuilder {
	
	final MarkableByteSource source;
	
	ReceiverSourceBuilder(MarkableByteSource source) {
		this.source = source;
	}

	@Override
	public Source2 build() {
		ByteStreamPipe pipe;
		if (buffer != null)
			pipe = new ByteStreamPipe(source, buffer);
		else
			pipe = new ByteStreamPipe(source);
		return pipe;
	}

}
