/*
 * Capacity listener that passes each resize delta to the target future's onCredit.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.CapacityListener;

class ProgressRelay implements CapacityListener {
	
	final TransferFuture target;
	final ByteStreamPipe source;

	ProgressRelay(ByteStreamPipe source, TransferFuture target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public void resize(int delta) {
        target.onCredit(delta);
	}
}
