/*
 * Listener that wakes the owner's blocked reader on error, completion or a request, so a thread
 * waiting for data can continue.
 */
package net.rim.utility.buffer2;

class ResumeOnEvent extends TransferListenerAdapter {
	final BlockingInputBuffer owner;

	ResumeOnEvent(BlockingInputBuffer owner) {
		this.owner = owner;
	}

	@Override
	public void onError(Throwable error) {
		owner.signalReader();
	}

	@Override
	public void onComplete() {
		owner.signalReader();
	}

	@Override
	public void onRequest(int newCapacity) {
		owner.signalReader();
	}
}
