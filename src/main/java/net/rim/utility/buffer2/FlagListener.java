/*
 * Sets the owning ChunkedWriter's done flag on cancel or error, which stops its drain loop at its
 * next check.
 */
package net.rim.utility.buffer2;

class FlagListener extends TransferListenerAdapter {

	final ChunkedWriter owner;

	FlagListener(ChunkedWriter owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel() {
		owner.done = true;
	}

	@Override
	public void onError(Throwable t) {
		owner.done = true;
	}
}
