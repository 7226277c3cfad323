/*
 * Writer transfer whose output discards every byte written and whose flush and finish steps do
 * nothing, so writes are accepted but go nowhere.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ByteSinkBuffer;

final class DefaultSenderTransfer extends AbstractBufferWriter {

	DefaultSenderTransfer(TransferFuture context) {
		super(context);
	}

	@Override
	public ByteSinkBuffer getOutput() {
		return Buffers.discardSink();
	}

	@Override
	protected void doFlush() {
	}

	@Override
	protected void doFinish() {
	}

}
