/*
 * Transfer with no data: its buffer is always empty and input has always ended. resumeRead
 * therefore calls the reader's process() directly, bypassing the pump and the suspend flag.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.MarkableByteSource;

final class ReadOnlyTransfer extends AbstractTransfer {

	ReadOnlyTransfer(TransferFuture context) {
		super(context);
	}

	@Override
	public MarkableByteSource getBuffer() {
		return Buffers.emptySource();
	}

	@Override
	public boolean isEndOfInput() {
		return true;
	}

	@Override
	public void suspendRead() {
	}

	@Override
	public void resumeRead() {
		getReader().process();
	}

	@Override
	protected void onResume() {
	}

	@Override
	protected void onSuspend() {
	}
}
