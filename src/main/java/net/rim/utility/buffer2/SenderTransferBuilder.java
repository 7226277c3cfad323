/*
 * Wraps the given output buffer in a BufferedSink, passing the builder's buffer value when set.
 * Policy and handler options throw UnsupportedOperationException.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;

final class SenderTransferBuilder extends SinkBuilder {

	final ByteSinkBuffer sender;

	SenderTransferBuilder(ByteSinkBuffer sender) {
		this.sender = sender;
	}

	@Override
	public SinkBuilder withPolicy(PolicyFactory factory) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public SinkBuilder withHandler(ChannelPolicy handler) {
		throw new UnsupportedOperationException();		
	}

	@Override
	public BufferSink build() {
		BufferedSink sink;
		if (buffer != null)
			sink = new BufferedSink(sender, buffer);
		else
			sink = new BufferedSink(sender);
		return sink;
	}
}
