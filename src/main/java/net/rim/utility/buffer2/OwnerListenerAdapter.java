/*
 * Forwards credit, error and completion events from a BufferedTransfer's inner buffer source to
 * its own context, so its listeners see them; other events are ignored.
 */
package net.rim.utility.buffer2;

class OwnerListenerAdapter  extends TransferListenerAdapter {

	final BufferedTransfer owner;

	OwnerListenerAdapter(BufferedTransfer owner) {
		this.owner = owner;
	}

	@Override
	public void onCredit(int count) {
		owner.getContext().onCredit(count);
	}

	@Override
	public void onError(Throwable t) {
		owner.getContext().onError(t);
	}

	@Override
	public void onComplete() {
		owner.getContext().onComplete();
	}
}
